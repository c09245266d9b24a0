/*
 * Runs one input through the kira_harrison_fs shader and feeds it three scalars on each draw: two
 * scaled from shared FilterPresets.params entries and one from intensity.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class HarrisFilter extends GPUFilter {

    private int harrisLocation;
    private int sensitivityLocation;
    private int thresholdLocation;
    private float intensity = 1.0f;
    private float baseScale = 1.0f;

    public HarrisFilter() {
        super(1);
        loadShaders("kira_default_vs", "kira_harrison_fs");
    }

    @Override
    protected void setExtraUniforms() {
        // The shared params are read on every draw, so changes to them take effect on the next
        // frame without any call to this filter.
        GLES20.glUniform1f(sensitivityLocation, FilterPresets.params[6] * 9.0f);
        // threshold = intensity * 2 * baseScale; baseScale stays 1 here, so intensity 0.5 gives
        // 1.0.
        GLES20.glUniform1f(thresholdLocation, (intensity * 1.0f * 2.0f) * baseScale);
        GLES20.glUniform1f(harrisLocation, FilterPresets.params[110] * 0.2f);
    }

    @Override
    public void loadShaders(String vertexShader, String fragmentShader) {
        super.loadShaders(vertexShader, fragmentShader);
        sensitivityLocation = GLES20.glGetUniformLocation(programId, "sensitivity");
        thresholdLocation = GLES20.glGetUniformLocation(programId, "threshold");
        harrisLocation = GLES20.glGetUniformLocation(programId, "harris");
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
