/*
 * Wraps a caller-supplied fragment shader with a pass-through vertex shader and feeds it two float
 * uniforms: iTime, which callers update through setTime, and amount, which is fixed at
 * construction. Uniform locations are looked up in onInit, so values can only be pushed after it.
 * onInitialized then resets time to zero and sends the stored amount.
 */
package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.indieb.filter.BaseFilter;

public class AmountFilter extends BaseFilter {
    private float amount;

    private int timeLocation;
    private int amountLocation;

    public AmountFilter(String fragmentShader, float amount) {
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
        this.amount = amount;
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        // A lookup returns -1 when the shader declares no such uniform, and GL ignores uniform
        // writes to location -1.
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(0f);
        Log.e("GpuImageFilter", "amount:  " + amount);
        setFloat(amountLocation, amount);
    }

    @Override
    public void setTime(float time) {
        setFloat(timeLocation, time);
    }
}
