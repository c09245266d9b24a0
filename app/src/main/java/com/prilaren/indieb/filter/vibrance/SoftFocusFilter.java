package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.prilaren.indieb.blend.effects.BlurPass;
import com.prilaren.indieb.filter.BaseFilter;

import java.nio.FloatBuffer;

/**
 * 柔焦: a blurred copy of the picture laid over it. params[0] is the strength (0 leaves the
 * picture as it is, 1 shows the blurred copy alone); further entries are kept for setParam.
 * Unlike BaseFilter.draw, draw renders into the bound framebuffer, as BaseDrawer binds its own
 * target around it, and returns the input texture.
 */
public class SoftFocusFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 blurred = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, blurred.rgb, clamp(strength, 0.0, 1.0)), color.a);\n" +
            "}";

    private final BlurPass blurPass = new BlurPass(3.0f);
    private float[] params = new float[]{0f};
    private int strengthLocation;
    private int blurredLocation;
    private int blurredTexture = -1;

    public SoftFocusFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        blurredLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        blurPass.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        blurPass.release();
    }

    /**
     * Sets one entry, growing the array when idx lies past its end.
     */
    public void setParam(float value, int idx) {
        if (idx < 0) {
            return;
        }
        if (idx >= params.length) {
            float[] grown = new float[idx + 1];
            System.arraycopy(params, 0, grown, 0, params.length);
            params = grown;
        }
        params[idx] = value;
    }

    /**
     * Null or empty leaves the current params.
     */
    public void setAllParams(float[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        params = values.clone();
    }

    /**
     * True while the strength is 0, when draw would copy the picture unchanged.
     */
    public boolean isAtDefault() {
        return Math.abs(params[0]) <= 0.0001;
    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            setOutputSize(width, height);
            blurPass.setOutputSize(width, height);
        }
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized()) {
            init();
        }
        // The blur renders into its own targets and sets its own viewport; the bound framebuffer
        // and the viewport are taken back for the mix.
        blurredTexture = blurPass.render(textureId, cubeBuffer, textureBuffer);
        GLES20.glViewport(0, 0, width, height);
        setFloat(strengthLocation, params[0]);
        onDraw(textureId, cubeBuffer, textureBuffer);
        return textureId;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredTexture);
        GLES20.glUniform1i(blurredLocation, 1);
    }
}
