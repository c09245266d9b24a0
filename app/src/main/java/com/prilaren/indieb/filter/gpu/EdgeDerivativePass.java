/*
 * Single-input pass for the xyderivative shaders that gives the shader the size of one texel and
 * an edge strength fixed at 1. The uniform locations are looked up once the program is built and
 * are uploaded from setExtraUniforms.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

/**
 * 边缘梯度滤镜
 */

public class EdgeDerivativePass extends GPUFilter {

    private float edgeStrength;
    private int texelWidthLoc;
    private int texelHeightLoc;
    private int edgeStrengthLoc;


    public EdgeDerivativePass() {
        super(1);
        edgeStrength = 1f;
        loadShaders("kira_xyderivative_vs", "kira_xyderivative_fs");
    }

    @Override
    protected void setExtraUniforms() {

        // Texel size is the reciprocal of displayRect's size at the time uniforms are set, so a
        // 540-pixel-wide rect yields about 0.00185.
        GLES20.glUniform1f(texelWidthLoc,1f/displayRect.width());
        GLES20.glUniform1f(texelHeightLoc, 1f/displayRect.height());
        GLES20.glUniform1f(edgeStrengthLoc,edgeStrength);
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {
        super.loadShaders(vsStringIndex,fsStringIndex);
        texelWidthLoc = GLES20.glGetUniformLocation(programId, "texelWidth");
        texelHeightLoc = GLES20.glGetUniformLocation(programId, "texelHeight");
        edgeStrengthLoc = GLES20.glGetUniformLocation(programId, "edgeStrength");
    }


}
