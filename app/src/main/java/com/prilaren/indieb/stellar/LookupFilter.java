/*
 * Two-input filter running the "lookup" shader. Before each draw it uploads the size of one texel
 * in the current display rectangle, plus two thresholds and a radius, each scaled from a field
 * that defaults to 1.0.
 */
package com.prilaren.indieb.stellar;

import android.opengl.GLES20;

public class LookupFilter extends StellarBaseFilter {

    private int texelOffsetLoc;
    private int threshold1Loc;
    private int threshold2Loc;
    private int radiusLoc;

    private float threshold1 = 1.0f;
    private float threshold2 = 1.0f;
    private float radius = 1.0f;

    public LookupFilter() {
        super(2);
        loadShaders("stellar_default_vs", "lookup");
    }

    @Override
    protected void setExtraUniforms() {
        // One texel in 0–1 texture units; a display rect 1080 wide gives about 0.000926
        // horizontally.
        GLES20.glUniform2f(texelOffsetLoc, 1.0f / displayRect.width(), 1.0f / displayRect.height());
        // With the defaults, the shader receives 0.75 and 0.5 for the thresholds and 15 for the
        // radius; these fields have no setters here, so those values hold.
        GLES20.glUniform1f(threshold1Loc, threshold1 * 0.75f);
        GLES20.glUniform1f(threshold2Loc, threshold2 * 0.5f);
        GLES20.glUniform1f(radiusLoc, radius * 15.0f);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShaders(vsh, fsh);

        texelOffsetLoc = GLES20.glGetUniformLocation(programId, "texelOffset");
        threshold1Loc = GLES20.glGetUniformLocation(programId, "inputThreshold1");
        threshold2Loc = GLES20.glGetUniformLocation(programId, "inputThreshold2");
        radiusLoc = GLES20.glGetUniformLocation(programId, "inputRadius");
    }
}
