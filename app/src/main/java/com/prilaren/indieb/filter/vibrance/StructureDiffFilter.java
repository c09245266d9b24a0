/*
 * Inner pass of the structure effect, which StructureFilter draws into an offscreen target. It
 * receives the output size as a vec2 and a step value derived from the longer side. setHighQuality
 * chooses one of two pairs of radius and smoothing values.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.filter.preset.GlUtils;

/**
 * 用来做结构的filter
 */

public class StructureDiffFilter extends FilterStage {


    private int sizeLocation;
    private int bstepLocation;
    private int radiusLocation;
    private int spaceSmoothLocation;



    public StructureDiffFilter() {
        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_structure_blc_diff_fs));
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_Size");
        bstepLocation = GLES20.glGetUniformLocation(getProgram(), "bstep");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        spaceSmoothLocation = GLES20.glGetUniformLocation(getProgram(), "spacesmooth2");
    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(sizeLocation, new float[]{width, height});
        int max = Math.max(width, height);
        // max / 500 is integer division done before the float max. A 1080 by 1920 output gives
        // 1920 / 500 = 3, so bstep is 3.0. A longer side below 1000 gives 0 or 1, so bstep is 1.0.
        setFloat(bstepLocation, Math.max(max / 500,1.0f));

    }

    public void setHighQuality(boolean isHighQuality) {
        // true sends radius 2 with smoothing 8.0, and false sends radius 5 with smoothing 50.0.
        // StructureFilter passes false when caching and true when it redraws every frame.
        if (isHighQuality) {
            setInteger(radiusLocation, 2);
            setFloat(spaceSmoothLocation, 8.0f);
        } else {
            setInteger(radiusLocation, 5);
            setFloat(spaceSmoothLocation, 50.0f);
        }
    }

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "   textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";



}
