/*
 * Two-input filter that runs the "ps_blend_add" fragment shader and uploads an opacity uniform on
 * every draw. The opacity stays at its default of 1.0, since nothing here changes it.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class AddBlendFilter extends StellarBaseFilter {

    private int opacityLoc;

    private float opacity = 1.0f;

    public AddBlendFilter() {
        super(2);
        loadShaders("stellar_default_vs", "ps_blend_add");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1f(opacityLoc, opacity);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        // Looked up after super.loadShaders because programId is only valid once that call has
        // built the program.
        opacityLoc = GLES20.glGetUniformLocation(programId, "opacity");
    }
}
