/*
 * Smears bright pixels to the right and adds sparse flickering lines. Each pixel samples eight
 * points to its left and keeps the strongest bright part of them, weighted down with distance.
 * Half of that is added to its own colour. Noise lines are chosen per band out of 200 horizontal
 * bands and change eight times a second.
 */
package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * VHS streaks: bright pixels smear to the right along their row, over faint moving noise lines.
 */
public class VhsStreakFilter extends TimeResolutionFilter {

    public VhsStreakFilter() {
        // Samples sit 0.006 apart, reaching 0.048 to the left. Only channel values above 0.7
        // count, and the weight falls from 8/9 at i = 1 to 1/9 at i = 8. A noise line adds 0.15
        // where the hash passes 0.995, and clamp keeps the sum within 0..1.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform vec2 iResolution;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    vec3 streak = vec3(0.0);\n" +
                "    for (int i = 1; i <= 8; i++) {\n" +
                "        vec3 c = texture2D(inputImageTexture, uv - vec2(float(i) * 0.006, 0.0)).rgb;\n" +
                "        streak = max(streak, smoothstep(0.7, 1.0, c) * (1.0 - float(i) / 9.0));\n" +
                "    }\n" +
                "    float line = step(0.995, fract(sin(floor(uv.y * 200.0) + floor(iTime * 8.0)) * 43758.5453));\n" +
                "    gl_FragColor = vec4(clamp(color.rgb + streak * 0.5 + line * 0.15, 0.0, 1.0), color.a);\n" +
                "}");
    }
}
