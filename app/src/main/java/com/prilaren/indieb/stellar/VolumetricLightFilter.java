/*
 * One-input filter running the "tjh_pq_volumetriclight_fs" shader. Before each draw it uploads a
 * fixed light position plus density and samples values. Those default to 1.2 and 16, and
 * StellarScene.setParams replaces them per light.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class VolumetricLightFilter extends StellarBaseFilter {

    private int lightPosLoc;
    private int densityLoc;
    private int samplesLoc;

    private float density = 1.2f;
    private float samples = 16.0f;

    public VolumetricLightFilter() {
        super(1);
        loadShaders("stellar_default_vs", "tjh_pq_volumetriclight_fs");
    }

    @Override
    protected void setExtraUniforms() {
        // Fixed at (0.5, 0.5), the midpoint of a 0–1 coordinate range; no setter changes it.
        GLES20.glUniform2f(lightPosLoc, 0.5f, 0.5f);
        GLES20.glUniform1f(densityLoc, density);
        // Sent as a float, so fractional counts pass through unchanged; for example, params[1] =
        // 0.5 gives lightA 7.5 samples.
        GLES20.glUniform1f(samplesLoc, samples);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        lightPosLoc = GLES20.glGetUniformLocation(programId, "lightPos");
        densityLoc = GLES20.glGetUniformLocation(programId, "density");
        samplesLoc = GLES20.glGetUniformLocation(programId, "samples");
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setSamples(float samples) {
        this.samples = samples;
    }
}
