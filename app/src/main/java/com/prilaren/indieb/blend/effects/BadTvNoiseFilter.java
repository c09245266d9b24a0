package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;

/**
 * Moving static: each pixel is mixed with random grey by the intensity.
 */
public class BadTvNoiseFilter extends TimeResolutionFilter {
    private float intensity;
    private int intensityLocation;

    public BadTvNoiseFilter() {
        super("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "uniform float intensity;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float noise = fract(sin(dot(textureCoordinate + fract(iTime), vec2(12.9898, 78.233))) * 43758.5453);\n" +
                "    gl_FragColor = vec4(mix(color.rgb, vec3(noise), intensity), color.a);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    /**
     * May come before init: the location is read when the queued upload runs.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        runOnDraw(() -> GLES20.glUniform1f(intensityLocation, this.intensity));
    }
}
