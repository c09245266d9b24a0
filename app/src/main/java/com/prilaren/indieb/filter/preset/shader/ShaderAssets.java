/*
 * Builds fragment shader source strings from bundled assets. Short keys resolve through a static
 * map to asset names in the mosh glsl folder, while other callers pass a path directly. Both
 * loaders read the text through EncryptShaderUtil and put the same block of defines in front of
 * it. The class also creates LookupEffect instances for images in the mosh lookup folder.
 */
package com.prilaren.indieb.filter.preset.shader;

import com.prilaren.utils.EncryptShaderUtil;

import java.util.HashMap;
import java.util.Map;

public class ShaderAssets {

    /**
     * The map is filled only in the static block below and is only read afterwards. Its keys are
     * the names that filters pass to loadMoshShader.
     */
    private static final Map<String, String> shaderNameMap = new HashMap<>();

    public static LookupEffect createLookupEffect(String lookupFile) {
        // Callers pass only the file name, as RainbowFilterGroup does, and the folder is added
        // here.
        return new LookupEffect("effects/HGYShaderToy/mosh/lookup/" + lookupFile);
    }

    static {
        shaderNameMap.put("pixelate", "kMoshPixelate");
        shaderNameMap.put("slices", "kMoshSlices");
        shaderNameMap.put("noiseDisplace", "kMoshMelt");
        shaderNameMap.put("shake", "kMoshShake");
        shaderNameMap.put("solarize", "kMoshSolarize");
        shaderNameMap.put("posterize", "kMoshPosterize");
        shaderNameMap.put("badtv", "kMoshBadTV");
        shaderNameMap.put("linocut", "kMoshLinocut");
        shaderNameMap.put("rgb", "kMoshRGBShift");
        shaderNameMap.put("mirror", "kMoshMirror");
        shaderNameMap.put("glow", "kMoshGlow");
        shaderNameMap.put("brightness", "kMoshBrightnessContrast");
        shaderNameMap.put("tilt", "kMoshTiltShift");
        shaderNameMap.put("smear", "kMoshSmear");
        shaderNameMap.put("glitcher", "kMoshJitter");
        shaderNameMap.put("polar", "JYIPolarPixelateFilter");

        shaderNameMap.put("wobble", "kJYIWobbleFragmentShaderString");
        shaderNameMap.put("edges", "kJYIEdgesFragmentShaderString");
        shaderNameMap.put("dotmatrix", "kJYIDotMatrixFragmentShaderString");
        shaderNameMap.put("duoTone", "kJYIDuoTuneFragmentShaderString");
        shaderNameMap.put("dotscreen", "kJYIHalfToneFragmentShaderString");
        shaderNameMap.put("rainbow", "kJYIRainbowFragmentShaderString");
        shaderNameMap.put("scanlines", "kJYIScanlinesFragmentShaderString");
        shaderNameMap.put("huesat", "kJYIHueSaturationFragmentShaderString");
        shaderNameMap.put("vignette", "kJYIVignetteFragmentShaderString");
        shaderNameMap.put("barrelBlur", "kJYIBarrelBlurFragmentShaderString");

        shaderNameMap.put("shadows", "kJYIShadowShaderString");
        shaderNameMap.put("highlights", "kJYIHighlightShaderString");
        shaderNameMap.put("blurRadial", "kJYIBlurRadialShaderString");

        shaderNameMap.put("spectra.focus", "kMoshSpectraFocus");
        shaderNameMap.put("spectra.aberration", "kMoshSpectraAberration");
        shaderNameMap.put("spectra.dispercion", "kMoshSpectraDispercion");
        shaderNameMap.put("spectra.convex", "kMoshSpectraConvex");

    }


    public static String loadMoshShader(String key) {
        // An unknown key is not rejected here. get returns null, and string concatenation turns it
        // into the text null inside the path.
        String shaderName = shaderNameMap.get(key);
        String path = "effects/HGYShaderToy/mosh/glsl/" + shaderName;
        // Maps ShaderToy-style identifiers onto the GPUImage names
        String prelude = "#define iChannel0 inputImageTexture\n"
                + "#define iChannel1 inputImageTexture2\n"
                + "#define texture(a,b) texture2D(a,fract(b))\n"
                + "#define fragColor gl_FragColor\n";
        // The prelude goes in front of the asset text, so its defines apply to every line of the
        // shader.
        String shaderCode = EncryptShaderUtil.instance.getShaderStringFromAsset(path);
        return prelude + shaderCode;
    }


    public static String loadShaderSource(String path) {
        String realPath = path;
        // The effects/ prefix is added only when it is missing, so short and full paths reach the
        // same asset. Every caller in this code passes the short form.
        if (!realPath.startsWith("effects/")) {
            realPath = "effects/" + realPath;
        }

        // texture(a,b) wraps coordinates with fract, so a coordinate of 1.25 samples at 0.25 and
        // lookups repeat instead of leaving the 0..1 range.
        String prelude = "#define iChannel0 inputImageTexture\n"
                + "#define iChannel1 inputImageTexture2\n"
                + "#define texture(a,b) texture2D(a,fract(b))\n"
                + "#define fragColor gl_FragColor\n";
        String shaderCode = EncryptShaderUtil.instance.getShaderStringFromAsset(realPath);
        return prelude + shaderCode;
    }

}
