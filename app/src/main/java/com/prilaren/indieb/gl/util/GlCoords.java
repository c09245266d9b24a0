/*
 * Static GL helpers shared by the rendering code. They build direct float buffers for the quad,
 * compile and link programs, draw the quad through a program's two attributes, create and fill 2D
 * and external textures, derive cropped texture coordinates and read the bound framebuffer into a
 * Bitmap. The class holds no instance state. The static VERTEX_BUFFER is shared by every caller of
 * drawQuad, which rewinds it before each use. Every GL call here needs a current context on the
 * calling thread.
 */
package com.prilaren.indieb.gl.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.prilaren.indieb.util.GeometryUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Full-screen quad buffers (4-vertex triangle strip of (x, y) pairs), matrices, and program,
 * texture and read-back helpers shared by the GL code.
 */
public class GlCoords {
    private static final String TAG = "GlCoords";

    /**
     * Built once when the class loads. Its position is reset by drawQuad, so earlier reads by
     * another caller do not shift it.
     */
    public static final FloatBuffer VERTEX_BUFFER = toBuffer(GeometryUtil.createDefaultVertices());
    public static final FloatBuffer TEXTURE_BUFFER = toBuffer(GeometryUtil.createTextureCoords());
    /**
     * These are separate arrays, so writing into one does not change the other.
     */
    public static final float[] IDENTITY_MATRIX = newIdentityMatrix();
    public static final float[] TEXTURE_MATRIX = newIdentityMatrix();
    /**
     * Maps t to 1 - t.
     */
    public static final float[] VERTICAL_FLIP_MATRIX = {
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1};

    public static float[] newIdentityMatrix() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float. Android's glVertexAttribPointer needs a direct buffer in native
        // order. Position 0 after put makes GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns 0 on failure, after logging the info log and deleting the shader. createProgram
     * tests for that 0.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns 0 when a shader is missing or fails to compile or link.
     */
    public static int createProgram(String vertexShader, String fragmentShader) {
        if (vertexShader == null || fragmentShader == null) {
            Log.e(TAG, "createProgram: missing shader source");
            return 0;
        }
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // GL ignores glDeleteShader(0), so both are deleted even when only one failed to compile.
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Once attached, the shaders are only flagged here and freed when the program itself is
        // deleted, so deleting them right after linking is allowed.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Draws the quad of VERTEX_BUFFER with texCoords through the two attributes of the program in
     * use, into the bound framebuffer.
     */
    public static void drawQuad(int positionLocation, int texCoordLocation, FloatBuffer texCoords) {
        // A stride of 8 bytes means two floats per vertex. Four strip vertices form the two
        // triangles of the quad.
        VERTEX_BUFFER.position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, VERTEX_BUFFER);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after the draw so the enabled arrays do not carry over into the next program's
        // draw.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Acts on whatever texture is bound to GL_TEXTURE_2D on the active unit, so callers bind
     * first, as loadTexture and RenderTarget do.
     */
    static void setTextureParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Uploads into a new texture, or into existingId when reuse is set and the id is valid.
     * Returns -1 for a null or recycled bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int existingId, boolean reuse) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int id = existingId;
        // A new texture is made when reuse is off or existingId is -1. Otherwise texSubImage2D
        // writes into the old storage, which keeps its size, so the bitmap must fit inside the
        // existing texture.
        if (!reuse || existingId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            id = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            // Filtering and wrap are set only on a new texture; a reused one keeps its own.
            setTextureParameters();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        return id;
    }

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, -1, false);
    }

    /**
     * -1 is the no-texture value that loadTexture takes and returns.
     */
    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public static int createOesTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        // External OES textures permit only linear or nearest filtering and clamp-to-edge
        // wrapping. The texture is left bound on return.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /**
     * Texture coordinates that cut the fractions xOffset and yOffset of the width and height,
     * half on each side. For example 0.2 keeps x from 0.1 to 0.9.
     */
    public static FloatBuffer cropTextureBuffer(float xOffset, float yOffset) {
        float[] coords = GeometryUtil.createTextureCoords();
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = xOffset / 2 + coords[i] * (1 - xOffset);
            coords[i + 1] = yOffset / 2 + coords[i + 1] * (1 - yOffset);
        }
        return toBuffer(coords);
    }

    /**
     * Coordinates that fill a view of viewWidth x viewHeight with the centre of an image of
     * imageWidth x imageHeight, cropping the sides that do not fit.
     */
    public static FloatBuffer fitTextureBuffer(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        // Example: a 1080x1920 view (ratio 0.5625) and a 1920x1080 image (ratio 1.778) take the
        // first branch. That cuts 1 − 0.5625/1.778 ≈ 0.684 of the width, keeping x from about
        // 0.342 to 0.658.
        float viewRatio = viewWidth * 1f / viewHeight;
        float imageRatio = imageWidth * 1f / imageHeight;
        if (imageRatio > viewRatio) {
            return cropTextureBuffer(1 - viewRatio / imageRatio, 0);
        }
        // When the image is relatively taller, the height is cut instead. Equal ratios give an
        // offset of 0, so nothing is cropped.
        return cropTextureBuffer(0, 1 - imageRatio / viewRatio);
    }

    public static Bitmap readBitmap(int width, int height) {
        // Without the flip, the bitmap's first row is the framebuffer's bottom row.
        return readPixels(width, height, false);
    }

    /**
     * Reads the bound framebuffer; GL rows run bottom-up, so flip gives the upright image.
     */
    public static Bitmap readPixels(int width, int height, boolean flip) {
        // Four bytes per RGBA pixel. ARGB_8888 keeps its pixels as R, G, B, A bytes in memory, so
        // copyPixelsFromBuffer takes them as read.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        if (!flip) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        // The mirrored copy is a new bitmap, so the unflipped one is recycled here and only the
        // copy is returned.
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return flipped;
    }
}
