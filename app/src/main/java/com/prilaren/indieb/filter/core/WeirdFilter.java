/*
 * Makes the frame ripple with a time-driven shader, moving each texture coordinate by a sine wave
 * of the other axis that drifts as iTime grows.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * Weird: the picture ripples in slow sine waves.
 */
public class WeirdFilter extends TimeResolutionFilter {

    public WeirdFilter() {
        // x moves by up to 0.02 following y. y then moves by up to 0.02 using the already shifted
        // x, so the two waves interact. Near the edges, coordinates may leave 0..1 and then follow
        // the texture's wrap mode.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform vec2 iResolution;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    uv.x += sin(uv.y * 12.0 + iTime * 2.0) * 0.02;\n" +
                "    uv.y += cos(uv.x * 12.0 + iTime * 2.0) * 0.02;\n" +
                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}");
    }
}
