/*
 * JSON-mapped base for filter and effect definitions, made of an optional list of BlendImage
 * entries plus an optional EffectParam. Its methods sort the blend images by type:
 * BlendImage.TYPE_BLEND for texture overlays, TYPE_LUT, and TYPE_MULTI_LUT. They also answer
 * whether the effect has a given param group or any adjustable part. Both fields are left out of
 * the JSON output when null. Every method carries @JsonIgnore, which stops the get-prefixed
 * methods from being written out as extra properties.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.bean.EffectParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseEffect {

    @JsonProperty(value = "blendImages")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<BlendImage> blendImages;

    @JsonProperty(value = "effectParams")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public EffectParam effectParams;

    @JsonIgnore
    public boolean hasEffectBlendImages() {
        // A missing list means no blend images, so this returns false rather than throwing.
        if (blendImages == null) {
            return false;
        }
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_BLEND == bi.type) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasMultiStarParam() {
        // Both the params object and the specific sub-param must be present, and the same holds
        // for each has*Param check below.
        return effectParams != null && effectParams.multiStarParams != null;
    }

    @JsonIgnore
    public boolean hasDiscoStarParam() {
        return effectParams != null && effectParams.discoStarParams != null;
    }

    @JsonIgnore
    public boolean hasSoftFocusParam() {
        return effectParams != null && effectParams.softFocusParams != null;
    }

    @JsonIgnore
    public boolean hasHazyParam() {
        return effectParams != null && effectParams.hazyParams != null;
    }

    /**
     * Uses the same condition as hasHazyParam; canAdjust relies on this method.
     */
    @JsonIgnore
    public boolean canAdjustHazy() {
        return effectParams != null && effectParams.hazyParams != null;
    }

    @JsonIgnore
    public boolean hasEffectParam() {
        return effectParams != null && effectParams.hasEffectParam();
    }

    @JsonIgnore
    public boolean hasPrequelParam() {
        return effectParams != null && effectParams.hasPrequelParams();
    }

    /**
     * Returns null when there is no list, and an empty list when the list exists but nothing
     * matches. Callers have to handle both cases.
     */
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages(File dir) {
        if (blendImages == null) {
            return null;
        }
        List<BlendImage> resBis = new ArrayList<>(blendImages.size());
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_BLEND == bi.type) {
                // This writes dir into the shared BlendImage objects, not into copies, so
                // getImagePath on those objects changes for every holder of them.
                bi.resDir = dir;
                resBis.add(bi);
            }
        }
        return resBis;
    }

    /**
     * Passing null clears any resDir set by an earlier call. getImagePath then returns the bare
     * imageName.
     */
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(null);
    }


    /**
     * Same filter, return rules and resDir side effect as getEffectBlendImages, but selects
     * TYPE_LUT only. A TYPE_MULTI_LUT entry is excluded.
     */
    @JsonIgnore
    public List<BlendImage> getLutBlendImages(File dir) {
        if (blendImages == null) {
            return null;
        }
        List<BlendImage> resBis = new ArrayList<>(blendImages.size());
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_LUT == bi.type) {
                bi.resDir = dir;
                resBis.add(bi);
            }
        }
        return resBis;
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return getLutBlendImages(null);
    }

    /**
     * Selects TYPE_MULTI_LUT only, with the same null and resDir rules.
     */
    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages(File dir) {
        if (blendImages == null) {
            return null;
        }
        List<BlendImage> resBis = new ArrayList<>(blendImages.size());
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_MULTI_LUT == bi.type) {
                bi.resDir = dir;
                resBis.add(bi);
            }
        }
        return resBis;
    }

    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages() {
        return getMultiLutBlendImages(null);
    }

    /**
     * Tests only for any LUT of either kind; the canAdjust flag is ignored here, unlike
     * hasCanAdjustLut.
     */
    @JsonIgnore
    public boolean hasAdjustLutBlendImages() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_LUT == bi.type || BlendImage.TYPE_MULTI_LUT == bi.type) {
                return true;
            }
        }

        return false;
    }

    /** 是否有可调整的多重lut */
    @JsonIgnore
    public boolean hasCanAdjustMultiLut() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage bi : blendImages) {
            // Skips every entry that is not a multi LUT or is marked non-adjustable, and returns
            // true on the first one that is both.
            if (!(BlendImage.TYPE_MULTI_LUT == bi.type && bi.canAdjust)) {
                continue;
            }
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean hasCanAdjustLut() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage bi : blendImages) {
            // Either LUT kind counts, but only when its canAdjust flag is true, and that flag
            // defaults to true when the JSON omits it.
            if ((BlendImage.TYPE_LUT == bi.type || BlendImage.TYPE_MULTI_LUT == bi.type) && bi.canAdjust) {
                return true;
            }
        }
        return false;
    }

    /** 是否有可调整的texture透明度 */
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage bi : blendImages) {
            if (BlendImage.TYPE_BLEND == bi.type && bi.canAdjust) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjust(){
        // Evaluates left to right and returns on the first true, so an adjustable LUT alone is
        // enough, even with no texture or hazy params.
        return hasCanAdjustLut() || hasCanAdjustTexture() || canAdjustHazy();
    }
}
