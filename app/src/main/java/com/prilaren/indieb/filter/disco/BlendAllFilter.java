/*
 * Wraps a blend shader that picks its blend through a mode uniform. After the base uniforms are
 * bound, values[0] is sent as opacity and values[1] as mode.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

public class BlendAllFilter extends QuadShaderFilter {

    private int opacityLocation;
    private int modeLocation;

    public BlendAllFilter(){
        super("tjh_pq_default_vs.glsl",
                "blend_all_vec3.glsl");
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
        modeLocation = GLES20.glGetUniformLocation(programId, "mode");

    }


    @Override
    protected void bindExtraUniforms(int[] texIds, int width, int height, float[] values) {
        super.bindExtraUniforms(texIds, width, height, values);
        GLES20.glUniform1f(opacityLocation, values[0]);

        // The mode goes through glUniform1f, so an integer mode reaches the shader as a float.
        GLES20.glUniform1f(modeLocation, values[1]);

    }
}
