/*
 * Shakes the frame with a time-driven shader: the picture is scaled by 0.96 about its centre, then
 * offset by a sine and cosine of iTime so it wobbles within a small range.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * Shake: the picture, zoomed in slightly, jitters around its centre.
 */
public class ShakeFilter extends TimeResolutionFilter {

    public ShakeFilter() {
        // The 0.96 zoom maps 0..1 to 0.02..0.98, and each offset stays within 0.015. Sampled
        // coordinates therefore stay between 0.005 and 0.995, inside the texture.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform vec2 iResolution;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 offset = vec2(sin(iTime * 37.0), cos(iTime * 23.0)) * 0.015;\n" +
                "    vec2 uv = (textureCoordinate - 0.5) * 0.96 + 0.5 + offset;\n" +
                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}");
    }
}
