/*
 * JSON-mapped video layer of an effect, given by file name, blend mode and an optional static
 * frame time.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;

import java.io.File;

public class BlendVideo {

    @JsonProperty(value = "videoName")
    public String videoName;

    @JsonProperty(value = "blendMode")
    public int blendMode;

    /**
     * Defaults to -1 when the JSON omits it.
     */
    @JsonProperty(value = "staticFrameTime")
    public float staticFrameTime = -1;

    /**
     * Resolves against the effects directory from the ConfigManager singleton on each call, so
     * that directory must be ready first.
     */
    @JsonIgnore
    public String getVideoSDPath() {
        return new File(ConfigManager.getInstance().getVideoEffectsPath(), videoName).getPath();
    }
}
