/*
 * A separable blur on top of DualFilterGroup: the first filter blurs horizontally and the second
 * vertically, with subclasses supplying each radius in pixels. The radii become per-texel offsets
 * in each pass's texelWidthOffset and texelHeightOffset uniforms, written after init and after
 * every output size change.
 */
package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;

public abstract class TwoPassBlurFilter extends DualFilterGroup {

    public TwoPassBlurFilter(String vertexShader1, String fragmentShader1, String vertexShader2,
                             String fragmentShader2) {
        super(vertexShader1, fragmentShader1, vertexShader2, fragmentShader2);
    }

    public abstract float getHorizontalRadius();

    public abstract float getVerticalRadius();

    @Override
    public void setTime(float time) {
        super.setTime(time);
    }

    /**
     * Offsets are in texture-coordinate units: a horizontal radius of 2 on a 1080-wide output
     * gives 2/1080 ≈ 0.00185, and each pass's unused axis is set to 0. Locations are looked up on
     * every call, after the programs exist.
     */
    protected void applyTexelOffsets() {
        float horizontalRadius = getHorizontalRadius();
        BaseFilter filter = filters.get(0);
        int texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        int texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        filter.setFloat(texelWidthOffsetLocation, horizontalRadius / width);
        filter.setFloat(texelHeightOffsetLocation, 0.0f);

        float verticalRadius = getVerticalRadius();
        filter = filters.get(1);
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        filter.setFloat(texelWidthOffsetLocation, 0.0f);
        filter.setFloat(texelHeightOffsetLocation, verticalRadius / height);
    }

    @Override
    public void onInit() {
        super.onInit();
        applyTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        applyTexelOffsets();
    }
}
