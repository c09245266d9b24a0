/*
 * Overlay-blends a bitmap texture supplied by TextureOverlayFilter onto the frame, at an opacity
 * fixed when the filter is built. onInit looks up the opacity uniform after the parent creates the
 * program, and onInitialized then writes the stored value. That order matters, because the
 * location must exist before setFloat uses it.
 */
package com.prilaren.indieb.filter.core;

import android.opengl.GLES20;

import com.prilaren.indieb.blend.effects.TextureOverlayFilter;

/**
 * Overlay blend of the bitmap texture over the picture at a fixed opacity.
 */
public class OverlayBlendFilter extends TextureOverlayFilter {
    private final float opacity;
    private int opacityLocation;

    public OverlayBlendFilter(float opacity) {
        // Where a base channel is below 0.5 the shader multiplies, and otherwise it screens. The
        // overlay's alpha scales the opacity, so transparent overlay pixels leave the base as it
        // was. For example, base 0.25 with overlay 0.5 gives 2 * 0.25 * 0.5 = 0.25, which is
        // unchanged.
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float opacity;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    vec3 low = 2.0 * base.rgb * overlay.rgb;\n" +
                "    vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n" +
                "    vec3 blended = mix(low, high, step(0.5, base.rgb));\n" +
                "    gl_FragColor = vec4(mix(base.rgb, blended, opacity * overlay.a), base.a);\n" +
                "}");
        // The value is held until onInitialized, since no program or uniform location exists yet
        // in the constructor.
        this.opacity = opacity;
    }

    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(opacityLocation, opacity);
    }
}
