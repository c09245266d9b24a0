/*
 * Two-input filter running the "blend_mix" shader, with a mixturePercent uniform that defaults to
 * 1.0 and is re-uploaded before every draw. StellarScene sets it to 0.5.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class MixBlendFilter extends StellarBaseFilter {

    private int mixLoc;
    private float mixturePercent = 1.0f;

    public MixBlendFilter() {
        super(2);
        loadShaders("stellar_default_vs", "blend_mix");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1f(mixLoc, mixturePercent);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        // Read from the program that super.loadShaders has just built.
        mixLoc = GLES20.glGetUniformLocation(programId, "mixturePercent");
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
    }
}
