/*
 * Describes a video-backed effect with optional background and foreground clips and a list of
 * shape entries, each left out of serialized output when null. Texture adjustment is always
 * offered. Both effect and LUT blend images resolve against the video effects directory.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;

import java.util.List;

public class PrismEffect extends BaseEffect {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("bgVideo")
    public BlendVideo bgVideo;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("fgVideo")
    public BlendVideo fgVideo;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prismShape")
    public List<Object> prismShapes;


    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return true;
    }

    @JsonIgnore
    public boolean isExistVideo() {
        // One clip is enough. The path getters below return null for whichever clip is absent, so
        // callers must check each path separately.
        return bgVideo != null || fgVideo != null;
    }

    @JsonIgnore
    public boolean hasShapes() {
        // An empty shape list counts the same as no list.
        return prismShapes != null && prismShapes.size() > 0;
    }


    @JsonIgnore
    public String getBgVideoSDPath() {
        return bgVideo != null ? bgVideo.getVideoSDPath() : null;
    }

    @JsonIgnore
    public String getFgVideoSDPath() {
        return fgVideo != null ? fgVideo.getVideoSDPath() : null;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(ConfigManager.videoEffectsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return getLutBlendImages(ConfigManager.videoEffectsDir);
    }

}
