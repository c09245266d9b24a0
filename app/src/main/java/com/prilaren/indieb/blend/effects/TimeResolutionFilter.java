/*
 * Passes a fragment shader two uniforms: iTime from setTime, and iResolution holding the output
 * width and height in pixels. onInitialized sends time 0 and the current size. Each output size
 * change stores the new dimensions and resends iResolution.
 */
package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;

public class TimeResolutionFilter extends BaseFilter {

    private int timeLocation;
    private int resolutionLocation;

    public TimeResolutionFilter(String fragmentShader) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(0f);
        // Uses the width and height fields as they stand when initialisation finishes; later sizes
        // arrive through onOutputSizeChanged.
        float[] resolution = new float[] { width, height };
        setFloatVec2(resolutionLocation, resolution);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The fields are kept in step with the uniform, so onInitialized resends the latest size.
        this.width = width;
        this.height = height;
        float[] resolution = new float[] { width, height };
        setFloatVec2(resolutionLocation, resolution);
    }

    @Override
    public void setTime(float time) {
        setFloat(timeLocation, time);
    }

}
