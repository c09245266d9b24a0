/*
 * Single-input GPU pass that draws with the default vertex shader and the color_matrix_fs fragment
 * shader. It feeds that shader a fixed 4x4 matrix and an intensity of 2.0. The loadShaders
 * override caches both uniform locations, and setExtraUniforms uploads the two values.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

/**
 * 色彩调整滤镜
 * 调色
 */

public class ColorMatrixPass extends GPUFilter {

    private int intensityLoc;
    private int colorMatrixLoc;

    private float intensity;
    private float[] colorMatrix;

    public ColorMatrixPass() {
        super(1);
        colorMatrix = new float[]{0.3588f, 0.7044f, 0.1368f, 0.0f,
                0.2990f, 0.5870f, 0.1140f, 0.0f,
                0.2392f, 0.4696f, 0.0912f, 0.0f,
                0, 0, 0, 1.0f
        };
        intensity = 2.0f;
        loadShaders("kira_default_vs","color_matrix_fs");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1f(intensityLoc, intensity);
        // With transpose false, GL reads the array column by column, so the first four floats form
        // the matrix's first column, not its first row.
        GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, colorMatrix, 0);
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {
        super.loadShaders(vsStringIndex,fsStringIndex);
        intensityLoc = GLES20.glGetUniformLocation(programId, "intensity");
        colorMatrixLoc = GLES20.glGetUniformLocation(programId, "colorMatrix");
    }
}
