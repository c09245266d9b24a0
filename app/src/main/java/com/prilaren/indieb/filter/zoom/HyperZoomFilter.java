/*
 * Chains a colour lookup pass, using a lookup image at intensity 1, into a time- and
 * resolution-driven zoom shader. Rendering starts at the lookup pass, and the zoom shader is set
 * as the active filter.
 */
package com.prilaren.indieb.filter.zoom;

import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.LookupEffect;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class HyperZoomFilter extends TypedFilterGroup<GlFilter> {

    public HyperZoomFilter() {
        LookupEffect lf = ShaderAssets.createLookupEffect("lookup_amatorka.png");
        lf.setFloat("intensity", 1f);

        HyperZoomShader hs = new HyperZoomShader();
        lf.connectTo(hs);

        addChild(lf);
        addChild(hs);

        setRenderOrder(lf);
        setActiveFilter(hs);
    }

    private static class HyperZoomShader extends TimedResolutionFilter {

        HyperZoomShader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/hyperZoom/kGPUImageHyperZoom4FragmentShaderString"));
        }
    }
}
