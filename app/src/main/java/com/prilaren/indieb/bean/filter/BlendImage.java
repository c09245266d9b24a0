/*
 * One image layer of an effect, read from JSON: a texture overlay, a LUT or a multi LUT, chosen by
 * type. It also holds runtime-only GPU texture, directory and filter references.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.filter.BlendFilter;

import java.io.File;

public class BlendImage {
    static final public int TYPE_BLEND = 0;
    static final public int TYPE_LUT = 1;
    static final public int TYPE_MULTI_LUT = 2;

    @JsonProperty(value = "crop")
    public boolean crop = false;
    @JsonProperty(value = "imageName")
    public String imageName; //blend图片名字
    @JsonProperty(value = "blendMode")
    public int blendMode;
    /**
     * A JSON without opacity keeps full opacity 1, and a JSON without canAdjust leaves the layer
     * adjustable.
     */
    @JsonProperty(value = "opacity")
    public float opacity = 1;
    /** 0 : 叠加, 1 : lut, 2 : multi lut */
    @JsonProperty(value = "type")
    public int type;
    /**
     * -1 until a texture is assigned at runtime; it is never serialized.
     */
    @JsonIgnore
    public int textureId = -1;
    @JsonIgnore
    public File resDir;
    @JsonIgnore
    public BlendFilter blendFilter;

    @JsonProperty(value = "canAdjust")
    public boolean canAdjust = true;

    /**
     * With no resDir the bare imageName is returned as the path. With resDir set, the two are
     * joined, so "d" and "a.png" give "d/a.png".
     */
    @JsonIgnore
    public String getImagePath() {
        if (resDir == null) {
            return imageName;
        }
        return new File(resDir, imageName).getPath();
    }
}
