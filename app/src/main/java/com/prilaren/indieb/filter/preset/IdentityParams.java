/*
 * Hands its parent a two-input fragment shader. For each channel, a frame value below 0.5 gives
 * 2·base·film, and any other value gives 1 − 2(1 − base)(1 − film). The frame's alpha is kept.
 */
package com.prilaren.indieb.filter.preset;

/**
 * Overlay blend of input 1 (a film texture) over input 0 (the frame).
 */
public class IdentityParams extends ResolutionFilterBase {

    public IdentityParams() {
        // With a film of 0.5, base 0.25 gives 2·0.25·0.5 = 0.25 and base 0.75 gives 1 − 2·0.25·0.5
        // = 0.75, so a mid-grey film leaves the frame unchanged.
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 film = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    vec3 low = 2.0 * base.rgb * film.rgb;\n" +
                "    vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - film.rgb);\n" +
                "    gl_FragColor = vec4(mix(low, high, step(0.5, base.rgb)), base.a);\n" +
                "}");
    }
}
