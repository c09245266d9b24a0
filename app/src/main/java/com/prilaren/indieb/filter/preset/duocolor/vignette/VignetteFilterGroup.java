/*
 * Chains three filters: a private shader, then a film-grain shader textured with a bundled image,
 * then the shader loaded under key vignette with darkness 0. The first filter starts the render
 * order and the last one is marked active.
 */
package com.prilaren.indieb.filter.preset.duocolor.vignette;

import com.prilaren.indieb.filter.preset.AssetTextureFilter;
import com.prilaren.indieb.filter.preset.FilmGrainShader;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class VignetteFilterGroup extends TypedFilterGroup<GlFilter> {

    private TimedResolutionFilter vignetteFilter;

    public VignetteFilterGroup() {
        GlFilter filmTextureFilter = new AssetTextureFilter(new FilmGrainShader(),
                "effects/HGYShaderToy/sixth/film3Filter/film33.jpg");
        addChild(filmTextureFilter);

        GlFilter vignette3ShaderFilter = new Vignette3Shader();
        addChild(vignette3ShaderFilter);

        vignetteFilter = new TimedResolutionFilter(ShaderAssets.loadMoshShader("vignette"));
        vignetteFilter.setFloat("darkness", 0f);
        addChild(vignetteFilter);

        // The links run in a different order from the one in which the children were added. The
        // private shader feeds the film pass, and the film pass feeds the keyed vignette shader.
        vignette3ShaderFilter.connectTo(filmTextureFilter);
        filmTextureFilter.connectTo(vignetteFilter);

        setRenderOrder(vignette3ShaderFilter);
        setActiveFilter(vignetteFilter);
    }

    private static class Vignette3Shader extends TimedResolutionFilter {

        public Vignette3Shader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/vignette3Filter/kGPUImageVignette3FragmentShaderString"));
        }

    }

}
