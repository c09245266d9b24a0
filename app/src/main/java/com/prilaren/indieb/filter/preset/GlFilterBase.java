/*
 * Common base for GL filters. It owns a shader program, a quad of vertices, a queue of pending GL
 * tasks and a list of downstream targets. The constructor makes no GL calls: ensureInitialized
 * builds the program on the first draw, and the uniform setters only queue tasks, which useProgram
 * runs once the program is bound. renderFrame draws into a lazily created RenderTarget, then feeds
 * its texture to each target and renders any target whose inputs are all marked. destroy deletes
 * the program and resets state, so a later draw can rebuild it.
 */
package com.prilaren.indieb.filter.preset;

import android.opengl.GLES20;
import android.util.ArrayMap;

import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.util.GeometryUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class GlFilterBase implements GlFilter {

    protected final String tag = getClass().getSimpleName();

    protected String vertexShader;
    protected String fragmentShader;

    private final float[] vertexMatrix = new float[16];
    protected int width;
    protected int height;

    protected int programId;
    protected FloatBuffer vertexBuffer;
    private final float[] defaultVertices = GeometryUtil.createDefaultVertices();
    protected int positionHandle;
    private final ArrayMap<String, Integer> uniformLocations = new ArrayMap<>();

    /**
     * Tasks run in FIFO order at the next useProgram with a nonzero program, so uniform writes
     * apply to this filter's bound program.
     */
    protected final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    /**
     * Parallel lists: children.get(i) takes this filter's output in input slot
     * childIndices.get(i), and the same child may appear more than once.
     */
    private final List<GlFilter> children = new ArrayList<>();
    private final List<Integer> childIndices = new ArrayList<>();
    /**
     * Sized by getInputCount; -1 marks a slot with no texture set.
     */
    private final int[] inputTextures;
    private final int inputCount;
    private boolean clearBeforeDraw = true;
    private RenderTarget renderTarget;

    public GlFilterBase(String vs, String fs) {
        this.vertexShader = vs;
        this.fragmentShader = fs;
        initBuffers();
        // getInputCount runs before subclass field initializers, so an implementation must return
        // its count without reading subclass fields.
        this.inputCount = getInputCount();
        inputTextures = new int[inputCount];
        Arrays.fill(inputTextures, -1);
        setVertexMatrix(GlUtils.identityMatrix);
    }

    protected abstract int getInputCount();

    protected int getInputTexture(int index) {
        if (index < 0 || index >= inputTextures.length) {
            return -1;
        }
        return inputTextures[index];
    }

    protected void initBuffers() {
        // Eight four-byte floats, which hold four 2D vertices for the triangle strip drawn in
        // onDraw.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 8);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        // After filling, the position is rewound to 0 so glVertexAttribPointer reads from the
        // first vertex.
        vertexBuffer.put(defaultVertices);
        ((Buffer) vertexBuffer).position(0);
    }

    protected void onInit() {
        // If building the program throws, programId stays 0 and ensureInitialized tries again on
        // the next draw.
        try {
            programId = GlUtils.createProgram(vertexShader, fragmentShader);
            positionHandle = GLES20.glGetAttribLocation(programId, "position");
            getUniformLocation("uVertexMatrix");

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    protected void onRelease() {
    }

    protected void onDraw() {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    protected void applyViewport(int newWidth, int newHeight) {
        GLES20.glViewport(0, 0, newWidth, newHeight);
    }

    protected void runPendingTasks() {
        while (!runOnDraw.isEmpty()) {
            runOnDraw.removeFirst().run();
        }
    }

    protected void useProgram() {
        GLES20.glUseProgram(programId);
        // Pending tasks wait while programId is 0, because their glUniform calls need a bound
        // program.
        if (programId != 0) {
            runPendingTasks();
        }
    }

    protected int getUniformLocation(String name) {
        // Locations are cached per name, including -1 for names the shader lacks; destroy clears
        // the cache because the locations belong to the deleted program.
        if (!uniformLocations.containsKey(name)) {
            uniformLocations.put(name, GLES20.glGetUniformLocation(programId, name));
        }
        return uniformLocations.get(name);
    }

    public void setFloat(String name, float value) {
        queueRunOnDraw(() -> GLES20.glUniform1f(getUniformLocation(name), value));
    }

    public void setFloatArray(String name, float[] value) {
        queueRunOnDraw(() -> GLES20.glUniform1fv(getUniformLocation(name), value.length, FloatBuffer.wrap(value)));
    }

    /**
     * Arrays are wrapped when the task runs, not when it is queued, so two setVec2 calls with one
     * array before a draw both upload its latest values.
     */
    public void setVec2(String name, float[] value) {
        queueRunOnDraw(() -> GLES20.glUniform2fv(getUniformLocation(name), 1, FloatBuffer.wrap(value)));
    }

    public void setVec3(String name, float[] value) {
        queueRunOnDraw(() -> GLES20.glUniform3fv(getUniformLocation(name), 1, FloatBuffer.wrap(value)));
    }

    public void setVec3Array(String name, int count, float[] value) {
        queueRunOnDraw(() -> GLES20.glUniform3fv(getUniformLocation(name), count, FloatBuffer.wrap(value)));
    }

    public void setMatrix4(String name, float[] value) {
        queueRunOnDraw(() -> GLES20.glUniformMatrix4fv(getUniformLocation(name), 1, false, value, 0));
    }

    public void setVertexMatrix(float[] matrix) {
        // A null matrix, or one that is not 16 floats long, is ignored.
        if (matrix != null && matrix.length == 16) {
            System.arraycopy(matrix, 0, vertexMatrix, 0, 16);
            setMatrix4("uVertexMatrix", vertexMatrix);
        }
    }

    protected final void clearFrame() {
        if (clearBeforeDraw) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    @Override
    public void addTarget(GlFilter target, int index) {
        children.add(target);
        childIndices.add(index);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(programId);
        programId = 0;
        uniformLocations.clear();
        // Queues the vertex matrix again so a program rebuilt by ensureInitialized receives it.
        setMatrix4("uVertexMatrix", vertexMatrix);
        if (renderTarget != null) {
            renderTarget.release();
            renderTarget = null;
        }
        clearTargets();
        onRelease();
    }

    @Override
    public void renderChildren(int textureId) {
        int size = children.size();
        for (int i = 0; i < size; i++) {
            GlFilter child = children.get(i);
            int childInput = childIndices.get(i);
            // A child fed by two parents renders only on the call that marks its last slot, for
            // example slot 0 first and then slot 1.
            child.setInputTexture(childInput, textureId);
            child.markInputReady(childInput);
            if (child.isReady()) {
                child.renderFrame();
            }
        }
    }

    @Override
    public void renderFrame() {
        if (renderTarget == null) {
            renderTarget = new RenderTarget();
        }
        drawTo(renderTarget);
        // Clearing its own flags means the inputs must be marked again before this filter renders
        // next time.
        resetInputFlags();
        if (renderTarget == null) {
            renderTarget = new RenderTarget();
        }
        renderChildren(renderTarget.getTextureId());
    }

    @Override
    public void setInputTexture(int slot, int textureId) {
        // Slots outside 0 to inputCount-1 are ignored.
        if (slot >= 0 && slot < inputCount) {
            inputTextures[slot] = textureId;
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        this.width = w;
        // The size is stored because later draws set the viewport from it.
        this.height = h;
        applyViewport(w, h);
    }

    @Override
    public void queueRunOnDraw(Runnable runnable) {
        runOnDraw.addLast(runnable);
    }

    @Override
    public void clearTargets() {
        children.clear();
        childIndices.clear();
    }

    @Override
    public void ensureInitialized() {
        if (programId == 0) {
            onInit();
        }
    }

    @Override
    public void connectTo(GlFilter other) {
        FilterConnector.connect(this, other);
    }
}
