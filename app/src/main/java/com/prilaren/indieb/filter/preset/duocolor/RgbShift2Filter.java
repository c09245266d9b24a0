/*
 * Loads a preset shader and gives it a fixed nine-value float uniform array named saturations. No
 * other uniform is set here.
 */
package com.prilaren.indieb.filter.preset.duocolor;

import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class RgbShift2Filter extends TimedResolutionFilter {

    public RgbShift2Filter() {
        super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/kGPUImageRGBShift2FragmentShaderString"));

        // The order is kept as written: five values rising to 1.0, then the negatives of the first
        // four.
        float[] saturations = new float[9];
        saturations[0] = 0.3f;
        saturations[1] = 0.5f;
        saturations[2] = 0.7f;
        saturations[3] = 0.9f;
        saturations[4] = 1.0f;
        saturations[5] = -0.3f;
        saturations[6] = -0.5f;
        saturations[7] = -0.7f;
        saturations[8] = -0.9f;

        setFloatArray("saturations", saturations);
    }

}
