/*
 * Builds a glitch pass from a fixed fragment shader given to TimeResolutionFilter, which supplies
 * iTime and iResolution. The shader cuts the frame into 20 horizontal bands and gives each band a
 * pseudo-random value that changes each tenth of a second. Bands whose value passes a cut jump
 * sideways, and red and blue are read slightly apart.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * Glitch: bands of rows jump sideways and split red from blue, changing ten times a second.
 */
public class GlitchFilter extends TimeResolutionFilter {

    public GlitchFilter() {
        // step(0.8, r) keeps only r of at least 0.8, and (r - 0.9) * 0.2 then gives a shift from
        // -0.02 to 0.02 of the width. For example, r = 0.95 moves the band 0.01 right and r = 0.85
        // moves it 0.01 left, and red and blue are read a further 0.01 either side.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform vec2 iResolution;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float t = floor(iTime * 10.0);\n" +
                "    float band = floor(uv.y * 20.0);\n" +
                "    float r = fract(sin(band * 12.9898 + t * 78.233) * 43758.5453);\n" +
                "    float shift = step(0.8, r) * (r - 0.9) * 0.2;\n" +
                "    vec4 color = texture2D(inputImageTexture, vec2(uv.x + shift, uv.y));\n" +
                "    color.r = texture2D(inputImageTexture, vec2(uv.x + shift + 0.01, uv.y)).r;\n" +
                "    color.b = texture2D(inputImageTexture, vec2(uv.x + shift - 0.01, uv.y)).b;\n" +
                "    gl_FragColor = color;\n" +
                "}");
    }
}
