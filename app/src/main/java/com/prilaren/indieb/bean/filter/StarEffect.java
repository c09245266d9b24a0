/*
 * Star effect settings read from JSON. Its blend images, LUT images and single star image are all
 * resolved against the shared image-effects directory, and its texture always reports as
 * adjustable.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;

import java.io.File;
import java.util.List;

public class StarEffect extends BaseEffect {
    @JsonProperty("starImage")
    public String starImage;

    @JsonProperty("starImages")
    public List<String> starImages;

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return super.getEffectBlendImages(ConfigManager.imageEffectsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(ConfigManager.imageEffectsDir);
    }

    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return true;
    }

    /**
     * Joins the image-effects directory with starImage; starImages is not consulted here.
     */
    @JsonIgnore
    public String getStarSDPath() {
        return new File(ConfigManager.imageEffectsDir, starImage).getPath();
    }
}
