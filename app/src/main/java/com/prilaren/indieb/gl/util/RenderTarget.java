package com.prilaren.indieb.gl.util;

import android.opengl.GLES20;

/**
 * One framebuffer with an RGBA texture attached. bind allocates it on first use and again when the
 * size changes; unbind restores the framebuffer that was bound before, so targets can nest.
 */
public class RenderTarget {
    private int frameBufferId = -1;
    private int textureId = -1;
    private int width;
    private int height;
    private final int[] previous = new int[1];

    public void bind(int width, int height) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        if (frameBufferId == -1 || width != this.width || height != this.height) {
            release();
            this.width = width;
            this.height = height;
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GlCoords.setTextureParameters();
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBufferId = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureId, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Clears the texture to transparent black; a target never bound stays unallocated.
     */
    public void clear() {
        if (frameBufferId != -1) {
            bind(width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            unbind();
        }
    }

    public void release() {
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            frameBufferId = -1;
            textureId = -1;
        }
    }
}
