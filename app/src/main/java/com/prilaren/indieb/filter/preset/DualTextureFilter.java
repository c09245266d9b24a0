/*
 * Renders one shader program over two input textures. drawFrame sets the viewport, clears, builds
 * the program if needed, puts input slot 0 on unit 0 and slot 1 on unit 1, draws, then unbinds
 * both. The per-frame state is the two ready flags, which markInputReady sets and resetInputFlags
 * clears; isFirstReady and isSecondReady expose them. The texture matrix is kept in a local copy
 * so it can be set again after the program is released. drawTo wraps drawFrame in a render target
 * bound at the current size.
 */
package com.prilaren.indieb.filter.preset;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.util.GeometryUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One-program filter with two inputs on units 0 and 1. Ready only when both inputs are marked.
 */
public class DualTextureFilter extends GlFilterBase implements DualInputFilter {

    /**
     * Holds four (s, t) pairs, one for each vertex, in a direct buffer in native byte order so GL
     * can read it; initBuffers fills it once.
     */
    protected FloatBuffer textureBuffer;
    protected int textureCoordHandle;
    protected int texture1Handle;
    protected int texture2Handle;
    /**
     * Holds the last accepted matrix. setTextureMatrix copies into it, so later changes to the
     * caller's array have no effect here.
     */
    private final float[] textureMatrix = new float[16];
    /**
     * Both flags start false and stay set until resetInputFlags clears them for the next frame.
     */
    private boolean firstInputReady;
    private boolean secondInputReady;


    public DualTextureFilter(String fs) {
        // Both inputs are sampled at the same coordinates.
        this("attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "    textureCoordinate2 = textureCoordinate;\n" +
                "}", fs);
    }

    /**
     * setTextureMatrix must come after super(): the textureMatrix array is only created once the
     * superclass constructor returns, so the identity matrix becomes the starting value.
     */
    public DualTextureFilter(String vs, String fs) {
        super(vs, fs);
        setTextureMatrix(GlUtils.identityMatrix);
    }

    @Override
    protected void onInit() {
        super.onInit();
        textureCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        getUniformLocation("uTextureMatrix");
        texture1Handle = getUniformLocation("inputImageTexture");
        // Samplers for slot 0 and slot 1.
        texture2Handle = getUniformLocation("inputImageTexture2");
    }

    @Override
    protected void onDraw() {
        // The coordinate attribute is enabled only around super.onDraw, so it is on for this draw
        // and does not stay enabled for the next program.
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        super.onDraw();
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    @Override
    protected int getInputCount() {
        // Two inputs, read in drawFrame as slots 0 and 1.
        return 2;
    }

    @Override
    protected void initBuffers() {
        super.initBuffers();
        // 4 bytes per float times 8 floats gives one (s, t) pair for each of the 4 vertices.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 8);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();
        // put moves the position to 8, so the rewind that follows lets glVertexAttribPointer start
        // reading at the first pair.
        textureBuffer.put(GeometryUtil.createTextureCoords());
        ((Buffer) textureBuffer).position(0);
    }

    protected void bindInputTextures(int texId1, int texId2) {
        // Bind first texture to unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId1);
        GLES20.glUniform1i(texture1Handle, 0);

        // Bind second texture to unit 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId2);
        GLES20.glUniform1i(texture2Handle, 1);
    }

    protected void unbindInputTextures() {
        // Unit 1 stays active afterwards; every bind here selects its unit first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setTextureMatrix(float[] matrix) {
        // A null array or one of the wrong length is ignored and the previous matrix stays.
        // Example: a 9-element 3x3 array changes nothing.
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
        firstInputReady = false;
        secondInputReady = false;
    }

    @Override
    public boolean isReady() {
        return DualInputReadyUtil.areBothInputsReady(this);
    }

    @Override
    public void drawTo(RenderTarget target) {
        // Uses the size from the last onSizeChanged; before any call both are 0.
        target.bind(width, height);
        drawFrame();
        target.unbind();
    }

    @Override
    public void markInputReady(int inputTexPos) {
        // Slots other than 0 and 1 are ignored.
        if (inputTexPos == 0) {
            firstInputReady = true;
        } else if (inputTexPos == 1) {
            secondInputReady = true;
        }
    }

    @Override
    public void drawFrame() {
        // Build the program before useProgram runs queued uniform tasks, then bind both inputs.
        GLES20.glViewport(0, 0, width, height);
        clearFrame();
        ensureInitialized();
        useProgram();
        bindInputTextures(getInputTexture(0), getInputTexture(1));
        onDraw();
        // Afterwards neither input texture is left bound to unit 0 or unit 1 once this filter has
        // drawn.
        unbindInputTextures();
    }

    @Override
    public boolean isFirstReady() {
        return firstInputReady;
    }

    @Override
    public boolean isSecondReady() {
        return secondInputReady;
    }
}
