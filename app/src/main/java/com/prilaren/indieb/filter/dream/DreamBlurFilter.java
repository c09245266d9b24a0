/*
 * Sets up a motion-blur shader pass. The constructor loads the shader pair from the asset root,
 * and the loadShadersFrom override then looks up four uniform locations. setExtraUniforms pushes
 * the current blur size, direction, texel step and intensity to those locations. The setters only
 * store values, so a change takes effect at the next uniform upload.
 */
package com.prilaren.indieb.filter.dream;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.gpu.GPUFilter;

/**
 * Filter for applying motion blur along a given angle.
 */
public class DreamBlurFilter extends GPUFilter {

    private float blurSize = 0.4f;
    private float angle = 0;

    private float intensity = 1;

    private int blurSizeLocation;
    private int dirLocation;
    private int texOffsetLocation;
    private int intensityLocation;

    public DreamBlurFilter(String assetRoot) {
        loadShadersFrom("dream_default_vs", "tjh_pq_motionblur_fs", assetRoot);
    }

    @Override
    protected void setExtraUniforms() {
        // Blur size is scaled relative to a 720-pixel-wide view. With the default 0.4 and a
        // 360-wide view, this gives 0.4 * 500 * 0.5 = 100.
        GLES20.glUniform1f(blurSizeLocation, blurSize * 500 * (frameInfo.viewWidth / 720.0f));
        // The angle becomes a unit direction at (1 - angle) * π radians, so angle 0 gives (-1, 0)
        // and angle 0.5 gives (0, 1).
        GLES20.glUniform2f(dirLocation, (float) Math.cos((1 - angle) * Math.PI), (float) Math.sin((1 - angle)* Math
                .PI));
        GLES20.glUniform2f(texOffsetLocation, 1.0f / frameInfo.viewWidth, 1.0f / frameInfo.viewHeight);
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    @Override
    public void loadShadersFrom(String vertexName, String fragment, String dir) {
        // Runs first so that programId refers to the newly loaded program before the lookups
        // below.
        super.loadShadersFrom(vertexName, fragment, dir);
        blurSizeLocation = GLES20.glGetUniformLocation(programId, "blurSize");
        dirLocation = GLES20.glGetUniformLocation(programId, "dir");
        texOffsetLocation = GLES20.glGetUniformLocation(programId, "texOffset");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
