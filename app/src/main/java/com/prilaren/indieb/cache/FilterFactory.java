/*
 * Builds the filter chain for a named visual effect. createFilter is the entry point and routes
 * each name by list membership. A name in effectNames goes to createComposedFilter, which builds a
 * hand-written FilterGroup for that name. A name in particleNames gets a group with one
 * time-driven shader filter. Any other name is used as a shader asset name. Shader text is loaded
 * from files under "shader/shader_effect/", and a missing or empty file is replaced by a plain
 * BaseFilter, so createFilter never returns null. createNamedFilter is a separate switch over
 * another set of names that returns null for names it does not know.
 */
package com.prilaren.indieb.cache;

import android.util.Log;

import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.filter.BaseFilter;
import com.prilaren.indieb.filter.FilterGroup;
import com.prilaren.indieb.filter.core.OverlayBlendFilter;
import com.prilaren.indieb.filter.core.ShaderFilter;
import com.prilaren.indieb.filter.core.ShakeFilter;
import com.prilaren.indieb.filter.core.VcrDistortionFilter;
import com.prilaren.indieb.filter.core.VhsStreakFilter;
import com.prilaren.indieb.filter.core.WeirdFilter;
import com.prilaren.indieb.blend.effects.AmountFilter;
import com.prilaren.indieb.blend.effects.BadTvNoiseFilter;
import com.prilaren.indieb.blend.effects.ColorShiftFilter;
import com.prilaren.indieb.blend.effects.RadialBlurFilter;
import com.prilaren.indieb.blend.effects.TextureOverlayFilter;
import com.prilaren.indieb.blend.effects.TimeResolutionFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.preset.duotone.DuoToneFilter;
import com.prilaren.indieb.filter.preset.duotone.RgbHueSatFilterGroup;
import com.prilaren.indieb.filter.preset.psychedelic.PsychedelicFilterGroup;
import com.prilaren.indieb.filter.preset.duocolor.DuoColor4Filter;
import com.prilaren.indieb.filter.preset.duocolor.DuoColor9Filter;
import com.prilaren.indieb.filter.preset.duocolor.RgbShift2Filter;
import com.prilaren.indieb.filter.retro.ScanlineFilter;
import com.prilaren.indieb.filter.film.FilmFilter;
import com.prilaren.indieb.filter.preset.duocolor.rainbow.RainbowFilterGroup;
import com.prilaren.indieb.filter.preset.duocolor.vignette.VignetteFilterGroup;
import com.prilaren.indieb.util.AssetImageLoader;
import com.prilaren.indieb.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterFactory {
    /**
     * Names that createFilter sends to createComposedFilter. The list is filled once by the static
     * block when the class loads and is only read afterwards through contains().
     */
    public static final List<String> effectNames = new ArrayList<>();
    /**
     * Names that createFilter wraps in a TimeResolutionFilter through createFantasyFilter.
     */
    public static final List<String> particleNames = new ArrayList<>();
    static {
        // Adding a name here only changes how createFilter routes it. Without a matching branch in
        // createComposedFilter, the name falls through to a group holding a single BaseFilter.
        effectNames.add("Dazzling");
        effectNames.add("Weird");
        effectNames.add("Spooky");
        effectNames.add("Vcrdistortion");
        effectNames.add("lowpass");
        effectNames.add("darkpass");
        effectNames.add("sketch");
        effectNames.add("Venue");
        effectNames.add("VHSStreak");
        effectNames.add("OldTV");
        effectNames.add("Blur");
        effectNames.add("Visions");
        effectNames.add("Dot");
        effectNames.add("bnw");
        effectNames.add("Luminance");
        effectNames.add("Scanvibrate2");
        effectNames.add("VHSStreak");
        effectNames.add("RGBGhost");
        effectNames.add("Coline");
        effectNames.add("BGhost");
        effectNames.add("DuoTone");
        effectNames.add("MagicParticles");
        effectNames.add("Glitter");
        effectNames.add("Bad TV");
        effectNames.add("Rainbow4");

        // Each of these names must also be a file name under shader/shader_effect/, because
        // createFantasyFilter loads the asset by exactly this string.
        particleNames.add("PixelGame");
        particleNames.add("RainDropsOnWindow");
        particleNames.add("RainDrops");
        particleNames.add("Star");
        particleNames.add("Stardust");
        particleNames.add("Snow");
        particleNames.add("Snowflake");
        particleNames.add("Facula");
        particleNames.add("GlitchEffect");
        particleNames.add("Fireworks");
        particleNames.add("SnowScreen");
        particleNames.add("SparksDrifting");
        particleNames.add("MasterSpark");
        particleNames.add("MotionBlur");
        particleNames.add("Blowout");
    }

    /**
     * A null or empty name returns a BaseFilter without touching assets. Otherwise, for example,
     * "Snow" loads the text of shader/shader_effect/Snow and wraps it in a TimeResolutionFilter.
     * If the loader returns null or "", a BaseFilter is used instead.
     */
    private static BaseFilter createFantasyFilter(String filterName) {
        BaseFilter filter;
        if (filterName == null || filterName.equals("")) {
            return new BaseFilter();
        }
        String fragShader = AssetImageLoader.loadShaderString("shader/shader_effect/" + filterName);
        // 加载fragmentShader失败
        if (fragShader == null || fragShader.equals("")) {
            Log.e("FilterFactory", "createFilterByName fail: " + filterName);
            filter = new BaseFilter();
        } else {
            Log.e("FilterFactory", "createFantasyFilterByName: " + filterName);
            filter = new TimeResolutionFilter(fragShader);
        }
        return filter;
    }

    /**
     * Follows the same load-and-fallback rules as createFantasyFilter but wraps the shader in a
     * ShaderFilter. createComposedFilter reuses it for sub-steps such as "NoiseLine", so a missing
     * sub-shader becomes a BaseFilter inside the group.
     */
    public static BaseFilter createShaderFilter(String filterName) {
        BaseFilter filter;
        if (filterName == null || filterName.equals("")) {
            return new BaseFilter();
        }
        String fragShader = AssetImageLoader.loadShaderString("shader/shader_effect/" + filterName);
        // 加载fragmentShader失败
        if (fragShader == null || fragShader.equals("")) {
            Log.e("FilterFactory", "createFilterByName fail: " + filterName);
            filter = new BaseFilter();
        } else {
            Log.e("FilterFactory", "createFilterByName: " + filterName);
            filter = new ShaderFilter(fragShader);
        }
        return filter;
    }

    /**
     * 单一滤镜的主入口
     */
    public static BaseFilter createFilter(String filterName) {
        // List.contains compares with String.equals, so matching is exact and case-sensitive. For
        // example, "blur" misses "Blur" and takes the shader-asset path, loading a file named
        // "blur".
        if (effectNames.contains(filterName)) {
            return createComposedFilter(filterName);
        }

        if (particleNames.contains(filterName)) {
            FilterGroup filter = new FilterGroup();
            filter.addFilter(createFantasyFilter(filterName));
            return filter;
        }

        // Every other name, including null, is treated as a shader asset name. If the asset is
        // null or missing, the result is still a group with one BaseFilter.
        FilterGroup filter = new FilterGroup();
        filter.addFilter(createShaderFilter(filterName));
        return filter;
    }

    /**
     * Uses its own naming scheme, separate from effectNames and particleNames. It builds a new
     * instance on each call and returns null for a null, empty or unrecognised name, so callers
     * have to check the result.
     */
    public static GlFilter createNamedFilter(String filterName) {
        GlFilter filter = null;

        if (filterName == null || filterName.equals("")) {
            return null;
        }

        switch (filterName) {
            case "Psychedeliclondon2filter":
                filter = new PsychedelicFilterGroup();
                break;
            case "DuoToneFilter":
                filter = new DuoToneFilter();
                break;
            case "RGBhueFilter":
                filter = new RgbHueSatFilterGroup();
                break;
            case "DuoColor9Filter":
                filter = new DuoColor9Filter();
                break;
            case "DuoColor4Filter":
                filter = new DuoColor4Filter();
                break;
            case "Rainbow4Filter":
                filter = new RainbowFilterGroup();
                break;
            case "Vignette3Filter":
                filter = new VignetteFilterGroup();
                break;
            case "RGBShift2Filter":
                filter = new RgbShift2Filter();
                break;
            case "Film3Filter":
                filter = new FilmFilter();
                break;
            case "Black3Filter":
                filter = new ScanlineFilter();
                break;
            case "HyperZoom4Filter":
                filter = new com.prilaren.indieb.filter.zoom.HyperZoomFilter();
                break;
        }

        return filter;
    }


    /**
     * Called by createFilter only for names in effectNames. Every branch adds its sub-filters to a
     * fresh FilterGroup in the order written, and the group itself is always returned.
     */
    private static BaseFilter createComposedFilter(String filterName) {
        FilterGroup groupFilter = new FilterGroup();

        // 核心滤镜
        if (filterName.equals("Blur")) {
            groupFilter.addFilter(new com.prilaren.indieb.filter.core.BlurFilter());
            groupFilter.addFilter(new RadialBlurFilter(20.0f));
        } else if (filterName.equals("Dazzling")) {
            groupFilter.addFilter(new com.prilaren.indieb.filter.core.GlitchFilter());
        } else if (filterName.equals("Weird")) {
            groupFilter.addFilter(new WeirdFilter());
        } else if (filterName.equals("Spooky")) {
            groupFilter.addFilter(new ShakeFilter());
        } else if (filterName.equals("Vcrdistortion")) {
            groupFilter.addFilter(new VcrDistortionFilter());
        } else if (filterName.equals("Scanvibrate2")) {
            BaseFilter f1 =  createShaderFilter("NoiseLine");
            BaseFilter f2 =  createShaderFilter("WavyTwist");
            groupFilter.addFilter(f1);
            groupFilter.addFilter(f2);
        } else if (filterName.equals("Bad TV")) {
            BaseFilter f1 =  createShaderFilter("NoiseLine");
            BaseFilter f2 =  createShaderFilter("WavyTwist");
            BaseFilter f3 =  createShaderFilter("V-Move");
            BaseFilter f4 =  createShaderFilter("LineGlitch");

            BadTvNoiseFilter f5 = new BadTvNoiseFilter();
            // The overlay is given its bitmap and the noise filter its intensity before either is
            // added. 0.4f and 0.35f are passed through unchanged.
            TextureOverlayFilter textureOverlayFilter = new OverlayBlendFilter(0.4f);
            textureOverlayFilter.setBitmap(BitmapUtil.decodeAsset("shader/shader_effect/FO_7_V2.jpg"));
            f5.setIntensity(0.35f);

            groupFilter.addFilter(f1);
            groupFilter.addFilter(f2);
            groupFilter.addFilter(f3);
            groupFilter.addFilter(f4);
            groupFilter.addFilter(f5);
            groupFilter.addFilter(textureOverlayFilter);
        } else if (filterName.equals("VHSStreak")) {
            groupFilter.addFilter(new VhsStreakFilter());
        } else if (filterName.equals("RGBGhost")) {
            // Only a null result from the loader skips the AmountFilter. In that case the group
            // holds just the Glow step.
            String fragment2 = AssetImageLoader.loadShaderString("shader/shader_effect/RgbShift");
            if (fragment2 != null) {
                groupFilter.addFilter(new AmountFilter(fragment2, 0.048f));

            }
            groupFilter.addFilter(createShaderFilter("Glow"));
        } else if (filterName.equals("Coline")) {
            // "Coline" adds Edge, then Linocut, then the RgbShift AmountFilter with 0.017f, and it
            // drops the last one when the RgbShift asset returns null.
            groupFilter.addFilter(createShaderFilter("Edge"));
            groupFilter.addFilter(createShaderFilter("Linocut"));
            String fragment2 = AssetImageLoader.loadShaderString("shader/shader_effect/RgbShift");
            if (fragment2 != null) {
                groupFilter.addFilter(new AmountFilter(fragment2, 0.017f));
            }
        } else if (filterName.equals("BGhost")) {
            groupFilter.addFilter(createShaderFilter("Wobble"));
            groupFilter.addFilter(createShaderFilter("Solarize"));
            groupFilter.addFilter(createShaderFilter("Vignette"));
        } else if (filterName.equals("DuoTone")) {
            // The shader file is named after the effect itself. Only a null result falls back to
            // BaseFilter, unlike createShaderFilter, which also treats "" as missing.
            String fragShader = AssetImageLoader.loadShaderString("shader/shader_effect/" + filterName);
            if (fragShader != null) {
                groupFilter.addFilter(new ColorShiftFilter(fragShader));
            } else {
                groupFilter.addFilter(new BaseFilter());
            }
        } else if (filterName.equals("MagicParticles")) {
            String fragShader = AssetImageLoader.loadShaderString("shader/shader_effect/" + filterName);
            if (fragShader != null) {
                groupFilter.addFilter(new TimeResolutionFilter(fragShader));
            } else {
                groupFilter.addFilter(new BaseFilter());
            }
        } else if (filterName.equals("Glitter")) {
            String fragShader = AssetImageLoader.loadShaderString("shader/shader_effect/" + filterName);
            if (fragShader != null) {
                // Glitter needs two assets: the shader text and the Glitter.png texture, which is
                // loaded with the application context and attached before the filter joins the
                // group.
                TextureOverlayFilter textureOverlayFilter = new TextureOverlayFilter(fragShader);
                textureOverlayFilter.setBitmap(AssetImageLoader.loadBitmap(MyApplication.appContext, "shader/shader_effect/Glitter.png"));

                groupFilter.addFilter(textureOverlayFilter);
            } else {
                groupFilter.addFilter(new BaseFilter());
            }
        } else if (filterName.equals("Rainbow4")) {
            // "Rainbow4" is both the effect name and the first shader asset. The group chains the
            // shader files "Rainbow4" and "Rainbow".
            BaseFilter f1 =  createShaderFilter("Rainbow4");
            BaseFilter f2 =  createShaderFilter("Rainbow");

            groupFilter.addFilter(f1);
            groupFilter.addFilter(f2);
        } else {
            groupFilter.addFilter(new BaseFilter());
        }

        return groupFilter;
    }
}
