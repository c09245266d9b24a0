/*
 * Describes a decoration image by name and size and gives its width-to-height ratio.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Description: 海报和文字装饰图
 */
public class ImageDecor {
    @JsonProperty("imageName")
    public String imageName;

    @JsonProperty("width")
    public int width;

    @JsonProperty("height")
    public int height;

    @JsonIgnore
    public float getSizeRatio() {
        // A zero side falls back to 1, so the division never sees zero. Example: 300 by 200 gives
        // 1.5.
        if (width == 0 || height == 0) {
            return 1f;
        }
        return width * 1f / height;
    }
}
