/*
 * A one-input filter that draws its input texture over a full quad. drawFrame sets the viewport,
 * clears, builds the program if needed, binds it (which runs the queued uniform tasks), binds the
 * input to unit 0 and draws. drawTo does the same inside a RenderTarget. The default vertex shader
 * applies uVertexMatrix to positions and uTextureMatrix to texture coordinates. Readiness is a
 * single flag, set by markInputReady(0).
 */
package com.prilaren.indieb.filter.preset;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.util.GeometryUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SingleTextureFilter extends GlFilterBase implements SingleInputGlFilter {

    /**
     * This field must keep no initializer: initBuffers assigns it during the GlFilterBase
     * constructor, and an initializer would run afterwards and overwrite it.
     */
    protected FloatBuffer textureBuffer;
    protected int textureCoordHandle;
    protected int inputTextureHandle;
    private final float[] textureMatrix = new float[16];
    private boolean inputReady;


    public SingleTextureFilter() {
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "     gl_FragColor = texture2D( inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    /**
     * A custom fragment shader reads the input through the inputImageTexture sampler and the
     * textureCoordinate varying that this vertex shader provides.
     */
    public SingleTextureFilter(String fragmentShader) {
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", fragmentShader);
    }

    public SingleTextureFilter(String vs, String fs) {
        super(vs, fs);
        setTextureMatrix(GlUtils.identityMatrix);
    }

    @Override
    protected void onInit() {
        super.onInit();
        textureCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        getUniformLocation("uTextureMatrix");
        // Cached for bindInputTexture; onInit runs inside ensureInitialized, before useProgram.
        inputTextureHandle = getUniformLocation("inputImageTexture");
    }

    @Override
    protected void onDraw() {
        // The texture-coordinate attribute is enabled around super.onDraw, so it is set while the
        // strip is drawn.
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        super.onDraw();
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    @Override
    protected int getInputCount() {
        return 1;
    }

    @Override
    protected void initBuffers() {
        super.initBuffers();
        // Runs from the GlFilterBase constructor through the overridden initBuffers.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 8);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();
        textureBuffer.put(GeometryUtil.createTextureCoords());
        ((Buffer) textureBuffer).position(0);
    }

    protected void bindInputTexture(int textureId) {
        // The single input uses unit 0 and the sampler uniform points at that unit; the
        // glUniform1i call needs the program already bound by useProgram.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureHandle, 0);
    }

    protected void unbindInputTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setTextureMatrix(float[] matrix) {
        if (matrix != null && matrix.length == 16) {
            System.arraycopy(matrix, 0, textureMatrix, 0, 16);
            setMatrix4("uTextureMatrix", textureMatrix);
        }
    }

    @Override
    protected void onRelease() {
        // Queued again for the program that a draw after destroy builds.
        setMatrix4("uTextureMatrix", textureMatrix);
    }

    @Override
    public void resetInputFlags() {
        inputReady = false;
    }

    @Override
    public boolean isReady() {
        return inputReady;
    }

    @Override
    public void drawTo(RenderTarget target) {
        target.bind(width, height);
        drawFrame();
        target.unbind();
    }

    @Override
    public void markInputReady(int inputTexPos) {
        // Only slot 0 exists, so marks on other slots never set the flag.
        if (inputTexPos == 0) {
            inputReady = true;
        }
    }

    @Override
    public void drawFrame() {
        // Each draw sets the viewport from the stored size instead of relying on earlier state.
        GLES20.glViewport(0, 0, width, height);
        clearFrame();
        // ensureInitialized comes before useProgram, so the first draw binds a real program and
        // the queued uniform tasks can run.
        ensureInitialized();
        useProgram();
        bindInputTexture(getInputTexture(0));
        onDraw();
        unbindInputTexture();
    }
}
