/*
 * Maps each pixel of input 0 through a colour lookup texture on input 1, then mixes the result
 * with the original by the intensity uniform. Blue picks two neighbouring tiles in an 8x8 grid,
 * and red and green pick the cell inside each tile. The two samples are blended by the fractional
 * part of blue.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.filter.preset.ToggleDualInputFilter;

/**
 * Maps input 0 through the 512x512 colour lookup table on input 1 (8x8 tiles of 64x64), mixed
 * with the original by intensity (1 unless set).
 */
public class LookupTexture extends ToggleDualInputFilter {

    public LookupTexture() {
        // For example, blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0,
        // row 4) are mixed half and half. The half-texel offset and the 63/512 scale keep red and
        // green on texel centres inside one tile.
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float intensity;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float blue = color.b * 63.0;\n" +
                "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
                "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
                "    vec2 rg = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;\n" +
                "    vec4 c1 = texture2D(inputImageTexture2, q1 * 0.125 + rg);\n" +
                "    vec4 c2 = texture2D(inputImageTexture2, q2 * 0.125 + rg);\n" +
                "    vec4 mapped = mix(c1, c2, fract(blue));\n" +
                "    gl_FragColor = mix(color, vec4(mapped.rgb, color.a), intensity);\n" +
                "}");
        // The value is queued until the program exists. At 1 only the mapped colour shows, and at
        // 0 the input passes through unchanged.
        setFloat("intensity", 1f);
    }
}
