/*
 * Video effect settings whose effect file and blend, LUT and multi-LUT images are resolved against
 * the video-effects directory. It also carries an optional decoration layer and layer shader, both
 * left out of JSON when null.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.bean.LayerShader;
import com.prilaren.indieb.cache.ConfigManager;

import java.io.File;
import java.util.List;

public class VideoEffect extends BaseEffect {
    @JsonProperty
    public boolean warp = false;

    /**
     * 该效果的侧图装饰框
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("effectLayer")
    public ViewEffect viewEffect;


    @JsonProperty("crop")
    public boolean crop = true;

    /**
     * 效果文件
     */
    @JsonProperty("fileName")
    public String fileName;

    @JsonProperty("opacity")
    public float opacity = 1f;


    /**
     * Reports adjustable when the canAdjust flag is set or at least one blend image exists,
     * whereas hasCanAdjustTexture looks at the flag alone; with the flag false and two blend
     * images, this returns true and texture adjustment returns false.
     */
    @Override
    @JsonProperty
    public boolean canAdjust() {
        return canAdjust || (blendImages != null && blendImages.size() > 0);
    }

    @JsonProperty("canAdjust")
    public boolean canAdjust = true;

    @Override
    public boolean hasCanAdjustTexture() {
        return canAdjust;
    }


    // 本视频效果是否有混合项
    @Override
    @JsonIgnore
    public boolean hasEffectParam() {
        return effectParams != null && effectParams.hasEffectParam();
    }


    @JsonProperty("blendMode")
    public int blendMode;


    @JsonProperty("staticFrameTime")
    public float staticFrameTime = -1;


    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("layerShader")
    public LayerShader layerShader;


    /**
     * isExist and getVideoSDPath build the same path from the ConfigManager instance's
     * video-effects path and fileName, so presence can be checked before the path is used.
     */
    @JsonIgnore
    public boolean isExist() {
        // 是否存在
        File videoFile = new File(ConfigManager.getInstance().getVideoEffectsPath(), fileName);
        return videoFile.exists();
    }

    @JsonIgnore
    public String getVideoSDPath() {
        return new File(ConfigManager.getInstance().getVideoEffectsPath(), fileName).getPath();
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(ConfigManager.videoEffectsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(ConfigManager.videoEffectsDir);
    }


    @Override
    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages() {
        return super.getMultiLutBlendImages(ConfigManager.videoEffectsDir);
    }


}
