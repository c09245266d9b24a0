/*
 * One shader pair serves both passes, and each pass samples along stepOffset, which comes from the
 * texel offset uniforms alone, so those uniforms set each pass's direction. Both radii report the
 * one constructor value, so the blur is the same across and down. Callers run prepare while the
 * intended viewport is bound, then render, which hands the texture and buffers to draw.
 */
package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Gaussian blur in two passes (9 taps each, radius pixels apart), rendered into its own target at
 * the size of the viewport current when prepare runs.
 */
public class BlurPass extends TwoPassBlurFilter {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 stepOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    stepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "}";
    /**
     * The weights add up to 1: 0.2270270270 + 2 × (0.1945945946 + 0.1216216216 + 0.0540540541 +
     * 0.0162162162) = 1.0000000000, so overall brightness is kept.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 stepOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset) * 0.1945945946;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - stepOffset) * 0.1945945946;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * stepOffset) * 0.1216216216;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * stepOffset) * 0.1216216216;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * stepOffset) * 0.0540540541;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * stepOffset) * 0.0540540541;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * stepOffset) * 0.0162162162;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * stepOffset) * 0.0162162162;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    private final float radius;

    public BlurPass(float radius) {
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        this.radius = radius;
    }

    @Override
    public float getHorizontalRadius() {
        return radius;
    }

    @Override
    public float getVerticalRadius() {
        return radius;
    }

    /**
     * Takes the size of the current viewport as the blur's output size.
     */
    public void prepare() {
        int[] viewport = new int[4];
        // GL_VIEWPORT yields x, y, width and height, so indexes 2 and 3 hold the size.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        // setOutputSize is called only when the viewport differs from the current width and
        // height, so repeated calls at one size do nothing beyond the query.
        if (viewport[2] != width || viewport[3] != height) {
            setOutputSize(viewport[2], viewport[3]);
        }
    }

    /**
     * A thin entry point: the result is exactly what draw returns for these inputs.
     */
    public int render(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return draw(textureId, cubeBuffer, textureBuffer);
    }
}
