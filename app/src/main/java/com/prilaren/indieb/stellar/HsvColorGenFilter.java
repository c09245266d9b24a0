/*
 * Filter built with zero declared inputs that runs the "tjh_pq_hsv_color_gen" shader. On each draw
 * it uploads a three-component colour, white by default, as the "ucolor" uniform.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class HsvColorGenFilter extends StellarBaseFilter {

    private int colorLoc;

    private float[] color = {1.0f, 1.0f, 1.0f};

    public HsvColorGenFilter() {
        super(0);
        loadShaders("stellar_default_vs", "tjh_pq_hsv_color_gen");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform3f(colorLoc, color[0], color[1], color[2]);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        colorLoc = GLES20.glGetUniformLocation(programId, "ucolor");
    }

    public void setColor(float[] color) {
        // Keeps the caller's array reference, so later writes to that array show up on the next
        // draw; the array needs at least three elements.
        this.color = color;
    }
}
