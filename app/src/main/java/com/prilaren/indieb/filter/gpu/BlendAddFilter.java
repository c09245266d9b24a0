/*
 * Draws two inputs, slots 0 and 1, through a two-sampler shader and passes the output size to it
 * as u_Size on each draw.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class BlendAddFilter extends GPUFilter {

    private int sizeLocation;

    public BlendAddFilter() {
        super(2);
        loadShaders("kira_default_vs", "kira_blend_add_fs");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform2f(sizeLocation, displayRect.width(), displayRect.height());
    }

    @Override
    public void loadShaders(String vertexShader, String fragmentShader) {
        super.loadShaders(vertexShader, fragmentShader);
        // Runs after the base compile so that programId is valid for the lookup.
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");
    }
}
