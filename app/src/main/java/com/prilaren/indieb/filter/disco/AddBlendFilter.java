/*
 * Compiles an additive blend shader pair at construction and, on each bind, sends values[0] to the
 * opacity uniform after the base class has bound its own uniforms.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

public class AddBlendFilter extends QuadShaderFilter {

    private int opacityLocation;

    public AddBlendFilter(){
        super("tjh_pq_default_vs.glsl",
                "blend_add.glsl");
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
    }


    @Override
    protected void bindExtraUniforms(int[] texIds, int width, int height, float[] values) {
        super.bindExtraUniforms(texIds, width, height, values);
        GLES20.glUniform1f(opacityLocation, values[0]);

    }
}
