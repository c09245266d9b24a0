/*
 * Sharpening through a shader read from a raw resource. The intensity slider sets the sharpness
 * uniform, and onPreDraw re-sends sharpness and radius before each draw. onOutputSizeChanged
 * passes the output size as the image factors, and the drawing itself is left to the base class.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.filter.preset.GlUtils;

import java.nio.FloatBuffer;

public class SharpenFilter extends FilterStage {

    private int sharpnessLocation;

    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    private float sharpness;
    private int radiusLocation;
    /**
     * Stays at 0.3 unless setRadius is called, and is re-sent on every pre-draw.
     */
    private float radius = 0.3f;


    public SharpenFilter() {
        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_sharpen_fs));
        defaultValue = 0.0f;
        this.sharpness = 0.0f;
        init();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /*
    Setter
     */
    private void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, sharpness);
    }


    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Returns the input texture id; the int returned by the base onDraw is discarded.
        return textureId;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        setSharpness(sharpness);
        setRadius(radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width and height go in as plain pixel counts converted to float, for example 1080 and
        // 1920, with no reciprocal taken here.
        setFloat(imageWidthFactorLocation, width);
        setFloat(imageHeightFactorLocation, height);
    }

    @Override
    public void onIntensityChanged(float intensity) {
        super.onIntensityChanged(intensity);
        // Intensity goes through the base class's range helper with bounds -3 and 3 before it
        // becomes sharpness.
        setSharpness(range(intensity, -3f, 3f));
    }

    public boolean isAtDefault() {
        // Only sharpness is compared, so radius does not affect this check.
        return Math.abs(sharpness - defaultValue) <= 0.0001;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusLocation, radius);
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
