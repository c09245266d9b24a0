/*
 * Draws one input through the asset kawase shader pair, sending a fixed iteration count and a
 * nominal display size.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class KawaseBlurFilter extends GPUFilter {

    private int iterationLocation;
    private int displaySizeLocation;

    public KawaseBlurFilter() {
        super(1);
        loadShaders("kira_kawase_blur_vs", "kira_kawase_blur_fs");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1i(iterationLocation, 1);
        // Width is fixed at 640 and height keeps the display aspect ratio: a 1080x1920 display
        // gives 640 x 1137.78.
        GLES20.glUniform2f(displaySizeLocation, 640.f, displayRect.height() * 640.f / displayRect.width());
    }

    @Override
    public void loadShaders(String vertexShader, String fragmentShader) {
        super.loadShaders(vertexShader, fragmentShader);
        iterationLocation = GLES20.glGetUniformLocation(programId, "iterationCount");
        displaySizeLocation = GLES20.glGetUniformLocation(programId, "displaySize");
    }
}
