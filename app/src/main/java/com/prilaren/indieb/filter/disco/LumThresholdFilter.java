/*
 * Runs a luminance threshold shader that also receives ten sampling offsets around each pixel.
 * values[0] is the threshold and is sent inverted as 1 - values[0]. values[1] is an offset
 * distance in pixels. values[2] becomes threshold2 through 1 - (1 - v)^2, so 0.9 gives 0.99.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

public class LumThresholdFilter extends QuadShaderFilter {


    private int threshold1Location;
    private int threshold2Location;
    /**
     * Holds one location for each of the uniforms d0 to d9, filled in the constructor.
     */
    private int[] offsetLocations = new int[10];

    public LumThresholdFilter(){
        super("tjh_pq_default_vs.glsl",
                "tjh_pq_lumthresold_fsh.glsl");
        threshold1Location = GLES20.glGetUniformLocation(programId, "threshold1");
        threshold2Location = GLES20.glGetUniformLocation(programId, "threshold2");

        for (int i = 0; i < 10; i++) {
            offsetLocations[i] = GLES20.glGetUniformLocation(programId, "d" + i);
        }

    }


    @Override
    protected void bindExtraUniforms(int[] texIds, int width, int height, float[] values) {
        super.bindExtraUniforms(texIds, width, height, values);
        float threshoFloat= values[0];
        float distanceFloat= values[1];
        float opacityFloat= values[2];

        float threshold2Value = 1.0f - (float) Math.pow(1.0f - opacityFloat, 2.0f);
        GLES20.glUniform1f(threshold1Location, 1f-threshoFloat);

        GLES20.glUniform1f(threshold2Location, threshold2Value);


        // The size of one pixel in texture units, so that the offsets stay fixed in pixels at any
        // target size. At width 512 this is about 0.00195.
        float widthPixel = 1.0f / width;
        float heightPixel = 1.0f / height;
        // Ten offsets lie 36 degrees apart, the even ones at values[1] pixels and the odd ones
        // 1.5 times as far, scaled to texture units. At 512 by 512 with distance 20, d0 is
        // (0, 0.039).
        for (int i = 0; i < 10; i++) {
            float angle = i * 6.2831855f / 10f;
            float sinValue = (float) Math.sin(angle);
            float cosValue = (float) Math.cos(angle);
            float distance;
            if (i % 2 == 0) {
                distance = distanceFloat;
            } else {
                distance = (1.5f) * distanceFloat;
            }
            GLES20.glUniform2f(offsetLocations[i], sinValue * distance * widthPixel, distance * cosValue * heightPixel);
        }
    }


}
