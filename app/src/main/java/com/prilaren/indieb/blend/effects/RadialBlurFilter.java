/*
 * Pulls each pixel's colour along the line towards (0.5, 0.5) by averaging ten samples, the first
 * of which is the pixel itself. The strength is fixed at construction and uploaded once
 * initialisation ends.
 */
package com.prilaren.indieb.blend.effects;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;

/**
 * Zoom blur towards the centre: each pixel averages 10 samples spread over blurSize percent of
 * its distance to the centre.
 */
public class RadialBlurFilter extends BaseFilter {
    private final float blurSize;
    private int blurSizeLocation;

    /**
     * With blurSize 100, a pixel at (0, 0) steps 0.05 per sample, so its ten samples reach from
     * (0, 0) to (0.45, 0.45).
     */
    public RadialBlurFilter(float blurSize) {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float blurSize;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 stepOffset = (vec2(0.5) - textureCoordinate) * blurSize / 1000.0;\n" +
                "    vec4 sum = vec4(0.0);\n" +
                "    for (int i = 0; i < 10; i++) {\n" +
                "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * stepOffset);\n" +
                "    }\n" +
                "    gl_FragColor = sum / 10.0;\n" +
                "}");
        this.blurSize = blurSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit has read the location that setFloat uses.
        setFloat(blurSizeLocation, blurSize);
    }
}
