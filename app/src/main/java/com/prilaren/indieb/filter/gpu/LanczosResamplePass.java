/*
 * Single-input pass for the Lanczos resampling shaders that samples along one axis at a time.
 * KiraEffectFilter sets the axis with setVertical and the sampled texture's dimensions with
 * setSize. setExtraUniforms turns these into a one-texel step along that axis, with zero on the
 * other axis.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

/**
 * 平滑滤镜
 */

public class LanczosResamplePass extends GPUFilter {

    private int width;
    private int height;
    private float offsetX;
    private float offsetY;
    private boolean vertical;
    private int texelWidthLoc;
    private int texelHeightLoc;

    public LanczosResamplePass() {
        super(1);
        loadShaders("kira_lanczos_resampling_vs", "kira_lanczos_resampling_fs");
    }

    @Override
    protected void setExtraUniforms() {

        // Width and height must be set nonzero before drawing; with 0 the float division yields
        // Infinity instead of throwing. Example: vertical with height 960 gives offsets (0, about
        // 0.00104).
        if (vertical) {
            offsetX = 0;
            offsetY = 1.0f / height;
        } else {
            offsetX = 1.0f / width;
            offsetY = 0;
        }

        GLES20.glUniform1f(texelWidthLoc, offsetX);
        GLES20.glUniform1f(texelHeightLoc, offsetY);
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {

        super.loadShaders(vsStringIndex,fsStringIndex);
        texelWidthLoc = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        texelHeightLoc = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
