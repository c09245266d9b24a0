/*
 * Holds per-effect float parameter lists read from and written to JSON, and turns them into float
 * arrays for rendering code. Most getters copy a list into a new array scaled by a percent, and
 * the no-argument form passes 1. Every getter returns null when its list is absent. The two
 * has-methods report whether any list in a fixed set is present.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The first nine lists are left out of serialized JSON when null, while the last four are written
 * even when null.
 */
public class EffectParam {

    // vhs参数
    @JsonProperty("VHSParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> VHSParams;

    // vhs2参数
    @JsonProperty("VHS2Params")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> VHS2Params;

    // 雾蒙蒙效果
    @JsonProperty("hazyParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> hazyParams;

    // 旋涡效果
    @JsonProperty("radialBlurParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> radialBlurParams;

    // 胶片效果
    @JsonProperty("filmParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> filmParams;

    // 颗粒效果
    @JsonProperty("grainParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> grainParams;

    // 鱼眼效果
    @JsonProperty("fishEyeParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> fishEyeParams;

    // 共用  周边模糊 中心模糊
    @JsonProperty("aroundBlurParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> aroundBlurParams;

    // 镜头模糊
    @JsonProperty("blurParams")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<Float> blurParams;

    // disco star
    @JsonProperty("discoStarParams")
    public List<Float> discoStarParams;

    // multiStar
    @JsonProperty("multiStarParams")
    public List<Float> multiStarParams;

    // stellar
    @JsonProperty("stellarParams")
    public List<Float> stellarParams;

    // 柔焦
    @JsonProperty("softFocusParams")
    public List<Float> softFocusParams;

    /**
     * Passing 1 keeps the stored values unchanged.
     */
    @JsonIgnore
    public float[] getRadialBlurParams() {
        return getRadialBlurParams(1);
    }

    @JsonIgnore
    public float[] getRadialBlurParams(float percent) {
        if (radialBlurParams == null) {
            return null;
        }
        // Each element is multiplied by percent. Example: [0.5, 2] with percent 0.4 gives [0.2,
        // 0.8], and percent 0 gives all zeros. An empty list yields an empty array, and a null
        // element fails on unboxing.
        float[] p = new float[radialBlurParams.size()];
        int i = 0;
        for (Float aFloat : radialBlurParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getVHSParams() {
        // VHS values are copied without scaling, so they stay at full strength whatever percent
        // other effects use.
        if (VHSParams == null) {
            return null;
        }
        float[] p = new float[VHSParams.size()];
        for (int i = 0; i < VHSParams.size(); i++) {
            p[i] = VHSParams.get(i);
        }
        return p;
    }

    /**
     * Uses the same unscaled copy as getVHSParams.
     */
    @JsonIgnore
    public float[] getVHS2Params() {
        if (VHS2Params == null) {
            return null;
        }
        float[] param = new float[VHS2Params.size()];
        for (int i = 0; i < VHS2Params.size(); i++) {
            param[i] = VHS2Params.get(i);
        }
        return param;
    }

    @JsonIgnore
    public float[] getHazyParams() {
        return getHazyParams(1);
    }

    /**
     * Hazy, film, grain, fish eye, around blur and blur all use the same scaled copy as the radial
     * blur getter.
     */
    @JsonIgnore
    public float[] getHazyParams(float percent) {
        if (hazyParams == null) {
            return null;
        }
        float[] p = new float[hazyParams.size()];
        int i = 0;
        for (Float aFloat : hazyParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getFilmParams() {
        return getFilmParams(1);
    }

    @JsonIgnore
    public float[] getFilmParams(float percent) {
        if (filmParams == null) {
            return null;
        }
        float[] p = new float[filmParams.size()];
        int i = 0;
        for (Float aFloat : filmParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getGrainParams() {
        return getGrainParams(1);
    }

    @JsonIgnore
    public float[] getGrainParams(float percent) {
        if (grainParams == null) {
            return null;
        }
        float[] p = new float[grainParams.size()];
        int i = 0;
        for (Float aFloat : grainParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getFishEyeParams() {
        return getFishEyeParams(1);
    }

    @JsonIgnore
    public float[] getFishEyeParams(float percent) {
        if (fishEyeParams == null) {
            return null;
        }
        float[] p = new float[fishEyeParams.size()];
        int i = 0;
        for (Float aFloat : fishEyeParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getAroundBlurParams() {
        return getAroundBlurParams(1);
    }

    @JsonIgnore
    public float[] getAroundBlurParams(float percent) {
        if (aroundBlurParams == null) {
            return null;
        }
        float[] p = new float[aroundBlurParams.size()];
        int i = 0;
        for (Float aFloat : aroundBlurParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    /**
     * Soft focus has only the scaled form, so callers must pass a percent.
     */
    @JsonIgnore
    public float[] getSoftFocusParams(float percent) {
        if (softFocusParams == null) {
            return null;
        }
        float[] p = new float[softFocusParams.size()];
        int i = 0;
        for (Float aFloat : softFocusParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    @JsonIgnore
    public float[] getBlurParams() {
        return getBlurParams(1);
    }

    @JsonIgnore
    public float[] getBlurParams(float percent) {
        if (blurParams == null) {
            return null;
        }
        float[] p = new float[blurParams.size()];
        int i = 0;
        for (Float aFloat : blurParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    /**
     * Scales discoStarParams in the same way as the other lists.
     */
    @JsonIgnore
    public float[] getDiscoParams(float percent) {
        if (discoStarParams == null) {
            return null;
        }
        float[] p = new float[discoStarParams.size()];
        int i = 0;
        for (Float aFloat : discoStarParams) {
            p[i++] = aFloat * percent;
        }
        return p;
    }

    /**
     * True if any of the VHS, VHS2, radial blur, film or around blur lists is set. Hazy, grain,
     * fish eye, blur and the star lists do not count here.
     */
    @JsonIgnore
    public boolean hasPrequelParams() {
        return VHSParams != null || VHS2Params != null || radialBlurParams != null || filmParams != null || aroundBlurParams != null;
    }

    /**
     * Covers nine lists. blurParams and the three star lists do not count, so an entry that holds
     * only those reports no effect param.
     */
    @JsonIgnore
    public boolean hasEffectParam() {
        return VHSParams != null || VHS2Params != null || hazyParams != null || radialBlurParams != null || filmParams != null || grainParams != null || fishEyeParams != null || aroundBlurParams != null || softFocusParams != null;
    }
}
