/*
 * Chains three filters: a scanline shader with fixed count, line and noise amounts, then a value
 * filter set to 0, then a second time- and resolution-driven shader. Rendering starts at the
 * scanline shader and passes through the value filter to the last shader, which is set as the
 * active filter.
 */
package com.prilaren.indieb.filter.retro;

import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.ValueFilter;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class ScanlineFilter extends TypedFilterGroup<GlFilter> {

    public ScanlineFilter() {
        TimedResolutionFilter sf = new TimedResolutionFilter(ShaderAssets.loadMoshShader("scanlines"));
        sf.setFloat("count", 0.21f);
        sf.setFloat("linesAmount", 0.00f);
        sf.setFloat("noiseAmount", 0.38f);
        addChild(sf);

        ValueFilter vf = new ValueFilter();
        vf.setValue(0f);
        addChild(vf);

        BlackShader bs = new BlackShader();
        addChild(bs);

        sf.connectTo(vf);
        vf.connectTo(bs);
        setRenderOrder(sf);
        setActiveFilter(bs);
    }

    private static class BlackShader extends TimedResolutionFilter {

        BlackShader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/black3Filter/kGPUImageBlack3FragmentShaderString"));
        }
    }

}
