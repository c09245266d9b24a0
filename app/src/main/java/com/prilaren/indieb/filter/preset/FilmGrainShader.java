/*
 * Adds film grain: a second texture is read at its own coordinates, 0.5 is subtracted so mid grey
 * adds nothing, and the result is added to each colour channel of the frame. The sum is clamped to
 * 0..1, and alpha is kept from the frame.
 */
package com.prilaren.indieb.filter.preset;

/**
 * Adds the grain of input 1 (a film texture, mid grey = none) to input 0 (the frame).
 */
public class FilmGrainShader extends ResolutionFilterBase {

    public FilmGrainShader() {
        // For example, a grain texel of 0.6 brightens a 0.5 channel to 0.6, and a texel of 0.3
        // darkens it to 0.3.
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 grain = texture2D(inputImageTexture2, textureCoordinate2).rgb - 0.5;\n" +
                "    gl_FragColor = vec4(clamp(base.rgb + grain, 0.0, 1.0), base.a);\n" +
                "}");
    }
}
