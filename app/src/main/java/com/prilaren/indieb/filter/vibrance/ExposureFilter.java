/*
 * Exposure adjustment where the intensity slider sets an exposure uniform. Both exposure and gamma
 * are re-sent before every draw, so values set before onInit looked up the uniform locations are
 * sent again once those locations are known.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.filter.preset.GlUtils;

// 曝光。
public class ExposureFilter extends FilterStage {

    private int exposureLocation;
    private int gammaLocation;

    /**
     * Starts at 0, equal to defaultValue, so a fresh filter reports isAtDefault.
     */
    private float exposure = 0f;
    private float gamma = 0f;


    public ExposureFilter() {
        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_expoture_fs));
        defaultValue = 0f;
        exposure = 0f;
    }


    private void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        gammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }


    @Override
    public void onPreDraw() {
        super.onPreDraw();
        setExposure(exposure);
        setGamma(gamma);
    }

    @Override
    public void onIntensityChanged(float intensity) {
        super.onIntensityChanged(intensity);
        // Intensity is passed to the base class's range helper with bounds -0.8 and 0.8 before it
        // becomes the exposure.
        setExposure(range(intensity,-0.8f,0.8f));
    }

    public boolean isAtDefault() {
        // Only exposure is compared, so a changed gamma does not affect this check.
        return Math.abs(exposure - defaultValue) <= 0.0001;
    }


    public void setGamma(float gamma) {
        this.gamma = gamma;
        setFloat(gammaLocation, gamma);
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
