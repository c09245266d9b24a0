/*
 * Feeds the shader loaded under key rgb (amount 0.0021) into the one under huesat (saturation
 * 0.7). The first is the start of the render order and the second is the active filter.
 */
package com.prilaren.indieb.filter.preset.duotone;

import com.prilaren.indieb.filter.preset.GlFilterBase;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class RgbHueSatFilterGroup extends TypedFilterGroup<TimedResolutionFilter> {

    public RgbHueSatFilterGroup() {
        TimedResolutionFilter rgbFilter = new TimedResolutionFilter(ShaderAssets.loadMoshShader("rgb"));
        rgbFilter.setFloat("amount", 0.0021f);

        // The variable is typed as GlFilterBase but is built as a TimedResolutionFilter, which
        // matches the group's element type.
        GlFilterBase huesatFilter = new TimedResolutionFilter(ShaderAssets.loadMoshShader("huesat"));
        huesatFilter.setFloat("saturation", 0.7f);

        rgbFilter.connectTo(huesatFilter);

        addChild(rgbFilter);
        addChild(huesatFilter);

        setRenderOrder(rgbFilter);
        setActiveFilter(huesatFilter);
    }

}
