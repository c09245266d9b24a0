/*
 * Describes an effect whose LUT and texture adjust options are always off. Its only adjustable
 * part is the hazy parameters, and its LUT blend images resolve against the image effects
 * directory.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.indieb.cache.ConfigManager;

import java.util.List;

public class PrequelEffect extends BaseEffect {
    @Override
    @JsonIgnore
    public boolean hasCanAdjustLut() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean canAdjust() {
        return effectParams != null && effectParams.hazyParams != null;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return getLutBlendImages(ConfigManager.imageEffectsDir);
    }

}
