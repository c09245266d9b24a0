/*
 * Builds a four-filter graph. The shader loaded under key rainbow feeds the brightness shader,
 * whose output reaches a private resolution-aware shader through connectTo. A lookup-texture
 * filter supplies that shader's second input. The two filters that nothing feeds form the render
 * order, and the final shader is marked active.
 */
package com.prilaren.indieb.filter.preset.duocolor.rainbow;

import com.prilaren.indieb.filter.preset.DeferredTextureFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.ResolutionFilterBase;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class RainbowFilterGroup extends TypedFilterGroup<GlFilter> {

    public RainbowFilterGroup() {
        TimedResolutionFilter rgbHueSatFilter = new TimedResolutionFilter(ShaderAssets.loadMoshShader("rainbow"));
        rgbHueSatFilter.setFloat("amount", 0.3f);
        rgbHueSatFilter.setFloat("offset", 0.0f);
        addChild(rgbHueSatFilter);


        TimedResolutionFilter brightnessContrastFilter = new TimedResolutionFilter(ShaderAssets.loadMoshShader("brightness"));
        brightnessContrastFilter.setFloat("contrast", 0.0f);
        brightnessContrastFilter.setFloat("brightness", 0.1f);
        addChild(brightnessContrastFilter);

        DeferredTextureFilter textureFilter = ShaderAssets.createLookupEffect("lookup_miss_etikate.png");
        addChild(textureFilter);

        Rainbow4Shader rainbow4Shader = new Rainbow4Shader();
        addChild(rainbow4Shader);

        rgbHueSatFilter.connectTo(brightnessContrastFilter);
        brightnessContrastFilter.connectTo(rainbow4Shader);
        // Slot 1 makes the lookup texture a separate input of the shader, apart from the chain
        // result that arrives through connectTo.
        textureFilter.addTarget(rainbow4Shader, 1);

        // Both heads are listed because no connectTo call reaches the lookup filter from the first
        // chain.
        setRenderOrder(rgbHueSatFilter, textureFilter);
        setActiveFilter(rainbow4Shader);
    }

    private static class Rainbow4Shader extends ResolutionFilterBase {
        public Rainbow4Shader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/rainbow4Filter/kGPUImageRainbow4FragmentShaderString"));
        }
    }

}
