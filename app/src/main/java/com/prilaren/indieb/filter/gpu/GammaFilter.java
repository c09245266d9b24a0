/*
 * Draws one input with the gamma fragment shader and uploads the gamma field on each draw; gamma
 * is always 1.0 here, since nothing in this class changes it.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class GammaFilter extends GPUFilter {

    private float gamma = 1.0f;
    private int gammaLocation;

    public GammaFilter() {
        super(1);
        loadShaders("kira_default_vs", "kira_gamma_fs");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1f(gammaLocation, gamma);
    }

    @Override
    public void loadShaders(String vertexShader, String fragmentShader) {
        super.loadShaders(vertexShader, fragmentShader);
        // Looked up after super compiles, because the lookup needs programId.
        gammaLocation = GLES20.glGetUniformLocation(programId, "gamma");
    }
}
