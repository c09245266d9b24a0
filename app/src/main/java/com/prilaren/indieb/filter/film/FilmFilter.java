/*
 * Builds a two-filter group in which a time- and resolution-driven film shader feeds a texture
 * filter loaded from a fixed asset image. setRenderOrder makes rendering start at the shader, and
 * the texture filter is set as the active filter.
 */
package com.prilaren.indieb.filter.film;

import com.prilaren.indieb.filter.preset.AssetTextureFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.IdentityParams;
import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.TypedFilterGroup;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class FilmFilter extends TypedFilterGroup<GlFilter> {

    public FilmFilter() {
        AssetTextureFilter atf = new AssetTextureFilter(new IdentityParams(), "effects/HGYShaderToy/sixth/film3Filter/film00104.jpg");

        FilmShader fs = new FilmShader();
        fs.connectTo(atf);

        addChild(fs);
        addChild(atf);

        setRenderOrder(fs);
        setActiveFilter(atf);
    }

    private static class FilmShader extends TimedResolutionFilter {

        FilmShader() {
            super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/film3Filter/kGPUImageFilm3FragmentShaderString"));
        }
    }
}
