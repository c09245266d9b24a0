/*
 * Single-input sharpening pass that gives the sharpen shaders the size of one texel and a
 * sharpness fixed at 0.5. It looks up the uniform locations once the program is built.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

/**
 * 锐化滤镜
 */

public class SharpenPass extends GPUFilter {

    private float sharpness;

    private int widthFactorLoc;
    private int heightFactorLoc;
    private int sharpnessLoc;

    public SharpenPass() {
        super(1);
        sharpness = 0.5f;
        loadShaders("kira_sharpen_vs", "kira_sharpen_fs");
    }

    @Override
    protected void setExtraUniforms() {
        // The factors are reciprocals of displayRect's width and height at draw time, so a
        // 1080-pixel-wide rect gives about 0.000926.
        GLES20.glUniform1f(widthFactorLoc, 1.0f / displayRect.width());
        GLES20.glUniform1f(heightFactorLoc, 1.0f / displayRect.height());
        GLES20.glUniform1f(sharpnessLoc, sharpness);
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {
        super.loadShaders(vsStringIndex,fsStringIndex);
        widthFactorLoc = GLES20.glGetUniformLocation(programId, "imageWidthFactor");
        heightFactorLoc = GLES20.glGetUniformLocation(programId, "imageHeightFactor");
        sharpnessLoc = GLES20.glGetUniformLocation(programId, "sharpness");
    }
}
