/*
 * Describes a Jackson-mapped effect with an hsv colour array, a type, a fairyland parameter array
 * and flags for which of these a user may adjust. The validity checks guard the setters, so
 * resetKiraHSV and resetFairylandParam only write when their array is present and long enough.
 * getFairylandParams returns a scaled copy and leaves the stored array alone. Blend images are
 * resolved against the image effects directory.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;

import java.util.List;

public class KiraEffect extends BaseEffect {
    @JsonProperty("hsv")
    public float[] hsv;
    @JsonProperty("kiraType")
    public int kiraType = 1;

    @JsonProperty("effectLayer")
    public ViewEffect viewEffect;
    @JsonProperty("fairylandParams")
    public float fairylandParams[];

    @JsonProperty("canAdjustType")
    public boolean canAdjustType = false;
    @JsonProperty("canAdjustHsv")
    public boolean canAdjustHsv = false;
    @JsonProperty("canAdjustFairylandHue")
    public boolean canAdjustFairylandHue = false;

    @JsonProperty("canAdjustFairylandBlur")
    public boolean canAdjustFairylandBlur = false;

    @JsonProperty("canAdjustQuality")
    public boolean canAdjustQuality = true;

    public KiraEffect() {
        super();
    }

    @JsonIgnore
    public boolean isColour() {
        // True only when hsv is null, so an hsv array of any length makes this false, even one too
        // short for hsvValid.
        return hsv == null;
    }

    @JsonIgnore
    public boolean hsvValid() {
        return hsv != null && hsv.length >= 3;
    }

    @JsonIgnore
    public boolean fairylandValid() {
        return fairylandParams != null && fairylandParams.length >= 15;
    }

    @JsonIgnore
    public float[] getHSVNotNull() {
        // Uses the same check as hsvValid. A missing or short array yields a new zero-filled
        // array, so writes to the result never reach this effect.
        if (hsv != null && hsv.length >= 3) {
            return hsv;
        }
        return new float[3];
    }

    @JsonIgnore
    public void resetFairylandParam(float intensity, float quantity) {
        // The null test is already covered by fairylandValid. A negative argument leaves its slot
        // unchanged, so resetFairylandParam(-1, 0.5f) writes only index 8.
        if (fairylandParams == null || !fairylandValid()) {
            return;
        }
        if (intensity >= 0) {
            fairylandParams[1] = intensity;
        }
        if (quantity >= 0) {
            fairylandParams[8] = quantity;
        }
    }

    @JsonIgnore
    public void resetKiraHSV(float hue, float intensity) {
        if (!hsvValid()) {
            return;
        }
        // As with the fairyland setter, a negative value keeps the current entry, so
        // resetKiraHSV(-1, 0.3f) changes only index 1.
        if (hue >= 0) {
            hsv[0] = hue;
        }
        if (intensity >= 0) {
            hsv[1] = intensity;
        }
    }

    @Override
    @JsonIgnore
    public boolean canAdjust() {
        return (blendImages != null && blendImages.size() > 0) || canAdjustType || canAdjustHsv;
    }


    @Override
    @JsonIgnore
    public boolean hasEffectParam() {
        // Any fairylandParams array counts here, even one shorter than fairylandValid requires.
        return super.hasEffectParam() || fairylandParams != null;
    }

    @JsonIgnore
    public boolean canAdjustFairylandHue() {
        return canAdjustFairylandHue;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(ConfigManager.imageEffectsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return getLutBlendImages(ConfigManager.imageEffectsDir);
    }

    @JsonIgnore
    public boolean canAdjustQuality() {
        return canAdjustQuality;
    }

    @JsonIgnore
    public boolean canAdjustBlur() {
        return canAdjustFairylandBlur;
    }


    @JsonIgnore
    public float[] getFairylandParams() {
        // An intensity of 1 gives an unscaled copy.
        return getFairylandParams(1);
    }

    @JsonIgnore
    public float[] getFairylandParams(float intensity) {
        if (fairylandParams == null) {
            return null;
        }
        // Each element is multiplied by intensity into a new array, so params {2, 4} at intensity
        // 0.5 give {1, 2}.
        float pams[] = new float[fairylandParams.length];
        int i = 0;
        for (Float f : fairylandParams) {
            pams[i++] = f * intensity;
        }
        return pams;
    }
}
