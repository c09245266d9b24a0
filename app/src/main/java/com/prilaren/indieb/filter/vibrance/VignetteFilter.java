/*
 * Darkens the image edges toward a color. Center, color, start and end are kept in fields and sent
 * to the shader on every pre-draw. The intensity slider moves only the start value, so end keeps
 * its constructor value.
 */
package com.prilaren.indieb.filter.vibrance;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.filter.preset.GlUtils;

public class VignetteFilter extends FilterStage {

    private int centerLocation;
    private int colorLocation;
    private int startLocation;
    private int endLocation;

    private PointF center;
    private float[] color;
    private float start;
    private float end;

    /**
     * Defaults are a center in the middle of the frame, black, start 0.7 and end 0.8.
     */
    public VignetteFilter() {
        this(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.7f, 0.8f);
    }

    public VignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart,
                          float vignetteEnd) {

        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_vignette_fs));
        // The PointF and the color array are stored by reference, so later changes the caller
        // makes to them reach the next draw.
        center = vignetteCenter;
        color = vignetteColor;
        start = vignetteStart;
        end = vignetteEnd;
    }

    /**
     * center
     */
    private void setCenter(PointF vignetteCenter) {
        center = vignetteCenter;
        setPoint(centerLocation, vignetteCenter);
    }


    /**
     * color
     */
    private void setColor(float[] vignetteColor) {
        color = vignetteColor;
        setFloatVec3(colorLocation, vignetteColor);
    }

    /**
     * start
     */
    private void setStart(float vignetteStart) {
        start = vignetteStart;
        setFloat(startLocation, vignetteStart);
    }

    /**
     * vignetteEnd
     */
    private void setEnd(float vignetteEnd) {
        end = vignetteEnd;
        setFloat(endLocation, vignetteEnd);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        setCenter(center);
        setColor(this.color);
        setStart(start);
        setEnd(end);

    }

    @Override
    public void onIntensityChanged(float intensity) {
        super.onIntensityChanged(intensity);
        int beginStart = 25;
        int diffStart = 45;
        // start = 0.25 + (1 - intensity) * 0.45. Intensity 1 gives 0.25, 0.5 gives 0.475, and 0
        // gives 0.70, the default start that isAtDefault checks.
        setStart((float) beginStart / 100 + (1.0f - intensity) * ((float) diffStart / 100));

    }

    public boolean isAtDefault() {
        // Only start is compared with 0.7, the default from the no-argument constructor; center,
        // color and end are not checked.
        return Math.abs(start - 0.7f) <= 0.0001;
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
