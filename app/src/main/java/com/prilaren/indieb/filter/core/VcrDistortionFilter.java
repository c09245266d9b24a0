/*
 * Gives a VCR look with a time-driven shader. A tear position cycles through the frame every five
 * seconds and pushes nearby rows sideways, on top of a slight per-row sine wobble. Red and blue
 * are then read 0.004 apart, and brightness is modulated into scan lines.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * VCR distortion: a rolling band tears rows sideways, with colour fringes and scan lines.
 */
public class VcrDistortionFilter extends TimeResolutionFilter {

    public VcrDistortionFilter() {
        // Rows near the roll position shift by up to 0.03 of the width. The scan-line factor 0.9 +
        // 0.1 * sin stays between 0.8 and 1.0, and its phase advances 1.5 radians for each pixel
        // row of iResolution.y.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform vec2 iResolution;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float roll = fract(iTime * 0.2);\n" +
                "    float tear = smoothstep(0.05, 0.0, abs(uv.y - roll)) * 0.03;\n" +
                "    uv.x += tear + sin(uv.y * 100.0 + iTime * 5.0) * 0.001;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    color.r = texture2D(inputImageTexture, uv + vec2(0.004, 0.0)).r;\n" +
                "    color.b = texture2D(inputImageTexture, uv - vec2(0.004, 0.0)).b;\n" +
                "    color.rgb *= 0.9 + 0.1 * sin(uv.y * iResolution.y * 1.5);\n" +
                "    gl_FragColor = color;\n" +
                "}");
    }
}
