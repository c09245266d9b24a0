package com.prilaren.indieb.filter;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One shader pass (attributes position and inputTextureCoordinate, sampler inputImageTexture).
 * draw renders into the filter's own target and returns its texture; onDraw renders into the bound
 * framebuffer. Uniform setters are queued and run on the next draw with the program in use.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private boolean initialized;
    private boolean timeBased;
    private RenderTarget target;
    private int inputWidth;
    private int inputHeight;
    /**
     * Output size.
     */
    protected int width;
    protected int height;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        program = GlCoords.createProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void onInitialized() {
    }

    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void release() {
        destroy();
        if (target != null) {
            target.release();
            target = null;
        }
    }

    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The size of the incoming texture; draw uses it while no output size is set.
     */
    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setTimeBased(boolean timeBased) {
        this.timeBased = timeBased;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    /**
     * Progress drives the shader time.
     */
    public void setProgress(float progress) {
        setTime(progress);
    }

    public void setTime(float time) {
    }

    public int getProgram() {
        return program;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the input texture unchanged before init.
     */
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return textureId;
        }
        int w = width > 0 ? width : inputWidth;
        int h = height > 0 ? height : inputHeight;
        if (target == null) {
            target = new RenderTarget();
        }
        target.bind(w, h);
        GLES20.glViewport(0, 0, w, h);
        onDraw(textureId, cubeBuffer, textureBuffer);
        target.unbind();
        return target.getTextureId();
    }

    /**
     * Draws into the bound framebuffer; -1 before init, else the input texture.
     */
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return -1;
        }
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void setFloatVec2(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, value, 0));
    }

    public void setFloatVec3(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, value, 0));
    }
}
