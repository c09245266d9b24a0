/*
 * Wraps one private resolution-aware shader in an AssetTextureFilter that supplies a bundled noise
 * image. That filter is the group's only child.
 */
package com.prilaren.indieb.filter.preset.psychedelic;

import com.prilaren.indieb.filter.preset.AssetTextureFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.ResolutionFilterBase;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class PsychedelicFilterGroup extends TypedFilterGroup<GlFilter> {

    public PsychedelicFilterGroup() {
        AssetTextureFilter psychedelicFilter = new AssetTextureFilter(new PsychedelicShader(),
                "effects/HGYShaderToy/seventh/rgba_noise_small.png");
        addChild(psychedelicFilter);
        // With only one child, the same filter both starts the render order and is the active
        // filter.
        setRenderOrder(psychedelicFilter);
        setActiveFilter(psychedelicFilter);
    }

    private static class PsychedelicShader extends ResolutionFilterBase {

        PsychedelicShader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/seventh/kGPUImagePsychedelicLondon2FragmentShaderString"));
        }
    }

}
