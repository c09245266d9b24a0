package com.prilaren.indieb.filter;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.disco.BlendAllFilter;

/**
 * Blends an overlay texture over a base texture into the bound framebuffer with one blend mode,
 * through the blend-all shader (values opacity and mode).
 */
public class BlendFilter extends BlendAllFilter {
    private final int blendMode;

    public BlendFilter(int blendMode) {
        this.blendMode = blendMode;
    }

    public void blend(int baseTexture, int overlayTexture, float opacity) {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        draw(new int[]{baseTexture, overlayTexture}, viewport[2], viewport[3], new float[]{opacity, blendMode});
    }

    public void release() {
        destroy();
    }
}
