/*
 * Base for the GPU filters: each instance compiles a shader program, draws a full-screen quad into
 * its own RenderTarget and hands the resulting texture to the filters registered as its targets.
 * Inputs reach textureMap either directly from setInputSource, as a bitmap or a texture id, or
 * later through notifyTargets when an upstream filter draws, so upstream filters must draw before
 * their targets. setFrameInfo must run before drawToTexture because it creates displayRect and the
 * RenderTarget that drawing uses. Subclasses compile their program in their constructor and push
 * their own uniforms from setExtraUniforms, which runs while the program is bound.
 */
package com.prilaren.indieb.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GPUFilter {
    /**
     * Two triangles (TL, TR, BL and TR, BL, BR) covering clip space; drawToTexture draws length /
     * 2 = 6 vertices.
     */
    final float[] quadVertices = {
            -1.0f, 1.0f,    // TopLeft
            1.0f, 1.0f,     // TopRight
            -1.0f, -1.0f,   // BottomLeft
            1.0f, 1.0f,     // TopRight
            -1.0f, -1.0f,   // BottomLeft
            1.0f, -1.0f,    // BottomRight
    };
    protected int programId;

    protected int positionLocation;
    protected int texCoordLocation;
    protected int timeLocation;

    protected FloatBuffer positionBuffer;
    protected FloatBuffer flippedTexCoordBuffer;
    protected FloatBuffer texCoordBuffer;

    // 默认生成的纹理,不包括上一个Filter传递过来的texture
    protected List<Integer> ownedTextures;

    // 记录当前的输入采样纹理
    protected Map<Integer, Integer> textureMap;

    /**
     * Holds the non-Integer sources that setInputSource was given, keyed by slot.
     */
    protected Map<Integer, Object> objectMap;

    /**
     * Maps each downstream filter to the input slot its texture goes into; because the filter is
     * the key, registering the same target again replaces its slot.
     */
    protected Map<GPUFilter, Integer> targetMap;

    protected FrameInfo frameInfo;

    // 实际绘制区域得出来的结果
    protected Rect displayRect;

    /**
     * Created by setFrameInfo and bound at the displayRect size on every draw.
     */
    protected RenderTarget renderTarget;

    /**
     * Sampler locations for slots 0 to 3; only the slots below inputCount are looked up and bound.
     */
    protected int sTextureLocation;
    protected int texture1Location;
    protected int texture2Location;
    protected int texture3Location;
    // 需要几路输入
    protected int inputCount;
    /**
     * Set by setTime before each draw and sent as u_Time.
     */
    protected float time;

    public GPUFilter() {
        this(1);
    }

    public GPUFilter(int inputCount) {
        textureMap = new HashMap<>();
        this.objectMap = new HashMap<>();
        this.targetMap = new HashMap<>();
        this.inputCount = inputCount;
        // Direct buffers in native byte order, as glVertexAttribPointer needs; position(0) rewinds
        // each buffer after put so GL reads from the first float.
        positionBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(quadVertices);
        positionBuffer.position(0);

        final float[] flippedTexCoords = {
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        };
        flippedTexCoordBuffer = ByteBuffer.allocateDirect(flippedTexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(flippedTexCoords);
        flippedTexCoordBuffer.position(0);


        // Maps the top-left position to (0,0) and the bottom-left position to (0,1); this is the
        // buffer that drawToTexture binds.
        final float[] texCoords = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(texCoords);
        texCoordBuffer.position(0);
    }

    // 每个Filter特有的渲染开始前需要进行其他设置
    protected void setExtraUniforms() {

    }

    public void release() {
        // Deletes only the textures in ownedTextures; textures received from upstream filters
        // arrive with owned false and stay with the filter that drew them.
        GLES20.glDeleteProgram(programId);
        programId = 0;
        if (positionBuffer != null) {
            positionBuffer.clear();
            positionBuffer = null;
        }

        if (flippedTexCoordBuffer != null) {
            flippedTexCoordBuffer.clear();
            flippedTexCoordBuffer = null;
        }

        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }

        releaseFrameBuffer();
        if (ownedTextures != null) {
            int[] allTextures = new int[ownedTextures.size()];
            for (int i = 0; i < ownedTextures.size(); i++) {
                allTextures[i] = ownedTextures.get(i);
            }
            GLES20.glDeleteTextures(allTextures.length, allTextures, 0);
        }
    }

    private void releaseFrameBuffer() {
        if (renderTarget != null) {
            renderTarget.release();
            renderTarget = null;
        }
    }

    // 载入顶点和片段着色器,基于Assets目录下
    public void loadShaders(String vertexShader, String fragmentShader) {
       // Subclasses override this and look up their uniforms after calling super, because the
       // lookups need the compiled programId.
       loadShadersFrom(vertexShader, fragmentShader, "shader/");
    }

    public void loadShadersFrom(String vertexShader, String fragmentShader, String directory) {
        String vs = EncryptShaderUtil.instance.getShaderStringFromAsset(directory + vertexShader);
        String fs = EncryptShaderUtil.instance.getShaderStringFromAsset(directory + fragmentShader);
        createProgram(vs, fs);
    }

    /**
     * The names aPosition, aTexCoord, sTexture, u_Texture1 to u_Texture3 and u_Time are the fixed
     * contract every shader here must use; a missing name gives location -1, and GL ignores
     * uploads to -1.
     */
    public void createProgram(String vertexShader, String fragmentShader) {
        programId = GlCoords.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoord");
        for (int i = 0; i < inputCount; i++) {
            if (i == 0) sTextureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
            if (i == 1) texture1Location = GLES20.glGetUniformLocation(programId, "u_Texture1");
            if (i == 2) texture2Location = GLES20.glGetUniformLocation(programId, "u_Texture2");
            if (i == 3) texture3Location = GLES20.glGetUniformLocation(programId, "u_Texture3");
        }
        timeLocation = GLES20.glGetUniformLocation(programId, "u_Time");
    }

    /**
     * Each call releases the old render target and makes a new one, so a size change always gets a
     * fresh target.
     */
    public void setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
        computeDisplayRect(frameInfo.imageWidth, frameInfo.imageHeight, frameInfo.viewWidth, frameInfo.viewHeight);
        releaseFrameBuffer();
        renderTarget = new RenderTarget();
    }

    protected void trackTexture(int texture) {
        if (ownedTextures == null) {
            ownedTextures = new LinkedList<>();
        }

        ownedTextures.add(texture);
    }

    public void onSizeChanged(FrameInfo frameInfo) {
        setFrameInfo(frameInfo);
    }

    /**
     * Passes owned false, so targets never delete this filter's output texture.
     */
    public void notifyTargets(int texture) {
        for (Map.Entry<GPUFilter, Integer> entry : targetMap.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            entry.getKey().setInputTexture(entry.getValue(), texture, false);
        }
    }

    public void setInputTexture(int textureIndex, int texture, boolean owned) {
        textureMap.put(textureIndex, texture);
        if (owned) {
            trackTexture(texture);
        }
    }

    /**
     * Every slot below inputCount needs a texture in textureMap first, because unboxing a missing
     * entry throws.
     */
    public int drawToTexture() {
        renderTarget.bind(displayRect.width(), displayRect.height());
        GLES20.glViewport(0, 0, displayRect.width(), displayRect.height());
        GLES20.glClearColor(0.953f, 0.953f, 0.953f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);
        for (int i = 0; i < inputCount; i++) {
            if (i == 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureMap.get(i));
                GLES20.glUniform1i(sTextureLocation, 0);
            }
            if (i == 1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureMap.get(i));
                GLES20.glUniform1i(texture1Location, 1);
            }
            if (i == 2) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureMap.get(i));
                GLES20.glUniform1i(texture2Location, 2);
            }
            if (i == 3) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureMap.get(i));
                GLES20.glUniform1i(texture3Location, 3);
            }
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT,
                false, 0, positionBuffer);

        // Load the texture coordinates for the rectangle.
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                false, 0, texCoordBuffer);
        // Runs after glUseProgram so that subclass uniforms land on this program.
        setExtraUniforms();
        GLES20.glUniform1f(timeLocation, time);

        // Render frame on the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quadVertices.length / 2);
        renderTarget.unbind();

        // The draw has already finished into the render target, so targets get a complete texture
        // before the GL state is reset.
        int outputTexture = renderTarget.getTextureId();
        notifyTargets(outputTexture);

        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(texCoordLocation);
        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);

        return outputTexture;
    }

    /**
     * The rect is always viewWidth by viewHeight in size; only its top moves. Example: an image of
     * 1000x2000 (ratio 0.5) in a view of 1080x1920 (ratio 0.5625) gives offsetY = 2000 -
     * (int)(1920/1080 * 1000) = 2000 - 1777 = 223, so top is 223 and bottom is 2143. When
     * imageRatio is at least displayRatio, top is 0.
     */
    public void computeDisplayRect(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        float imageRatio = (imageWidth * 1.0f) / imageHeight;
        float displayRatio = (viewWidth * 1.0f) / viewHeight;

        int offsetY;
        if (imageRatio < displayRatio) {
            offsetY = imageHeight - (int)((viewHeight * 1.0f / viewWidth) * imageWidth);
        } else {
            offsetY = 0;
        }

        displayRect = new Rect();
        displayRect.left = 0;
        displayRect.top = offsetY;
        displayRect.right = viewWidth;
        displayRect.bottom = offsetY + viewHeight;
    }

    /**
     * A Bitmap is uploaded to a new texture that is always tracked, whatever owned says. A
     * GPUFilter source registers this filter as its target, so the texture only arrives when the
     * source next draws. An Integer is used directly, tracked when owned, and is the only kind not
     * kept in objectMap.
     */
    public void setInputSource(int textureIndex, Object source, boolean owned) {
        if (source instanceof Bitmap) {
            int texture = GlCoords.loadTexture((Bitmap) source);
            textureMap.put(textureIndex, texture);
            trackTexture(texture);
        } else if (source instanceof GPUFilter) {
            ((GPUFilter)source).addTarget(this, textureIndex);
        } else if (source instanceof Integer) {
            textureMap.put(textureIndex, (Integer)source);
            if (owned) {
                trackTexture((Integer)source);
            }
            return;
        }

        objectMap.put(textureIndex, source);
    }

    public void addTarget(GPUFilter target, int targetTextureSlot) {
        // A later draw of this filter will write into slot targetTextureSlot of target.
        this.targetMap.put(target, targetTextureSlot);
    }

    public void setTime(float time) {
        this.time = time;
    }
}
