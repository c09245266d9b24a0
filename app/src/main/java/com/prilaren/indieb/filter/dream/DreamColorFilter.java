/*
 * Runs a single-input shader pass that applies one RGB color to the image. The color set through
 * setColor is kept in this object and uploaded to the ucolor uniform whenever setExtraUniforms is
 * called.
 */
package com.prilaren.indieb.filter.dream;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.gpu.GPUFilter;

/**
 * Color filter that applies the given color to the input image.
 */
public class DreamColorFilter extends GPUFilter {

    private float[] color = new float[]{1, 1, 1};

    private int colorLocation;

    public DreamColorFilter(String shaderDir) {
        super(1);
        loadShadersFrom("dream_default_vs", "tjh_pq_hsv_color_multiply", shaderDir);
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform3f(colorLocation, color[0], color[1], color[2]);
    }


    @Override
    public void loadShadersFrom(String vertexName, String fragment, String dir) {
        super.loadShadersFrom(vertexName, fragment, dir);
        colorLocation = GLES20.glGetUniformLocation(programId, "ucolor");
    }

    public void setColor(float red, float green, float blue) {
        // Allocates only if the array is null, then writes in place so the next upload sends the
        // new values.
        if (color == null) color = new float[3];
        color[0] = red;
        color[1] = green;
        color[2] = blue;
    }
}
