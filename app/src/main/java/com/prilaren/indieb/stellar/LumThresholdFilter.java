/*
 * One-input luminance-threshold filter. Each draw uploads threshold1 as 1 − threshold, a fixed
 * threshold2 of 0.9, and ten sample offsets d0–d9 spread around a circle whose radius is given in
 * pixels and converted to texture units.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class LumThresholdFilter extends StellarBaseFilter {

    private int threshold1Loc;
    private int threshold2Loc;
    private int[] sampleOffsetLocs;

    private float threshold = 0.3f;
    private float sampleRadius = 20.0f;

    public LumThresholdFilter() {
        super(1);
        loadShaders("stellar_default_vs", "tjh_pq_lumthresold_fs");
    }

    @Override
    protected void setExtraUniforms() {
        // Inverted, so a larger threshold lowers the shader cutoff: StellarScene's default 0.3 ×
        // 0.8 = 0.24 becomes 0.76.
        GLES20.glUniform1f(threshold1Loc, 1.0f - threshold);
        GLES20.glUniform1f(threshold2Loc, 0.9f);

        // Uses the view size, so offsets are scaled per axis; StellarScene passes square info in
        // which viewHeight equals the width.
        float texelWidth = 1.0f / frameInfo.viewWidth;
        float texelHeight = 1.0f / frameInfo.viewHeight;

        // Ten directions 36° apart, starting at (0, 1) because sin 0 = 0 and cos 0 = 1. Even
        // indices sit at sampleRadius (20 texels) and odd ones at 1.5× (30 texels). For example, i
        // = 1 gives angle 36° and an offset of about (17.6, 24.3) texels.
        for (int i = 0; i < 10; i++) {
            float angle = i * (float) Math.PI * 2 / 10;
            float dx = (float) Math.sin(angle);
            float dy = (float) Math.cos(angle);
            float distance = sampleRadius * (i % 2 == 0 ? 1.0f : 1.5f);

            GLES20.glUniform2f(sampleOffsetLocs[i], dx * distance * texelWidth, distance * dy * texelHeight);
        }
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        threshold1Loc = GLES20.glGetUniformLocation(programId, "threshold1");
        threshold2Loc = GLES20.glGetUniformLocation(programId, "threshold2");

        // The size must match the ten-iteration loop in setExtraUniforms, which indexes this array
        // up to 9.
        sampleOffsetLocs = new int[10];
        for (int i = 0; i < 10; i++) {
            sampleOffsetLocs[i] = GLES20.glGetUniformLocation(programId, "d" + i);
        }
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
