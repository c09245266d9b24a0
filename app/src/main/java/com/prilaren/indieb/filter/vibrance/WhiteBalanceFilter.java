/*
 * White balance with separate temperature and tint uniforms. A single slider drives both: setMode
 * chooses which value later intensity changes go to. onPreDraw re-sends both values before each
 * draw.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.filter.preset.GlUtils;

/**
 * 白平衡。
 */
public class WhiteBalanceFilter extends FilterStage {

    /**
     * 0 routes intensity to tint and 1 to temperature; any other value makes onIntensityChanged
     * change neither.
     */
    private int mode =  0 ;

    private int temperatureLocation;
    private int tintLocation;

    /**
     * Public and readable directly. Both start at 0, the state isAtDefault accepts.
     */
    public float temperature = 0f;
    public float tint = 0f;


    public WhiteBalanceFilter() {
        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_white_balance_fs));
    }

    private void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);
    }

    private void setTint(float tint) {
        this.tint = tint;
        setFloat(tintLocation, tint);
    }

    /**
     * mode         0: tint
     *              1: temperature
     */
    public void  setMode(int mode){
        this.mode = mode;
    }



    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }


    @Override
    public void onPreDraw() {
        super.onPreDraw();
        setTemperature(temperature);
        setTint(tint);
    }

    @Override
    public void onIntensityChanged(float intensity) {
        super.onIntensityChanged(intensity);
        if(mode == 0){
            // Both values use the range helper with bounds -0.3 and 0.3. Switching mode leaves the
            // other value as it was.
            setTint(range(intensity,-0.3f,0.3f));
        }else if(mode ==1){
            setTemperature(range(intensity,-0.3f,0.3f));
        }
    }

    public boolean isAtDefault() {
        // Both tint and temperature must be within 0.0001 of 0.
        return (Math.abs(tint - 0) <= 0.0001)&&(Math.abs(temperature -0) <=0.0001);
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
