/*
 * Decoration-layer effect holding up to four decor images (top, bottom, left and full-screen),
 * plus an optional layer name, fonts and a layer shader. haveEffectView tells whether any decor or
 * a layer name is set. Each decor getter reads its image from the image-effects directory through
 * EncryptShaderUtil and returns a Bitmap sized to the requested frame, or null. Blend and LUT
 * images are resolved against the same directory. Hazy adjustment is switched off, and the effect
 * counts as adjustable only through its blend images.
 */
package com.prilaren.indieb.bean.filter;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.bean.ImageDecor;
import com.prilaren.indieb.bean.LayerShader;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.util.List;

public class ViewEffect extends BaseEffect {
    /**
     * 侧图名称
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("layerName")
    public String layerName;


    /**
     * 上侧图
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("topDecor")
    public ImageDecor topDecor;


    /**
     * 下侧图
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("bottomDecor")
    public ImageDecor bottomDecor;

    /**
     * 左侧图
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("leftDecor")
    public ImageDecor leftDecor;


    /**
     * 全屏图
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("fullScreenDecor")
    public ImageDecor fullScreenDecor;


    @JsonProperty("beAffected")
    public boolean beAffected;


    // 任一混合图可调节即可调节
    @Override
    @JsonIgnore
    public boolean canAdjust() {
        // Returns true on the first blend image whose canAdjust flag is set; a null or empty list,
        // or one where no image sets the flag, gives false.
        if (blendImages != null && blendImages.size() > 0) {
            for (BlendImage blendImage : blendImages) {
                if (blendImage.canAdjust) {
                    return true;
                }
            }
        }

        return false;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("fonts")
    public List<String> fonts;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("layerShader")
    public LayerShader layerShader;


    @Override
    public boolean canAdjustHazy() {
        return false;
    }



    @JsonIgnore
    public boolean haveEffectView() {
        return topDecor != null || bottomDecor != null
                || fullScreenDecor != null || leftDecor != null || haveViewName();
    }

    @JsonIgnore
    public boolean haveViewName() {
        // Trimming makes a name of only spaces count as absent.
        return layerName != null && layerName.trim().length() > 0;
    }

    /**
     * Keeps the requested width and derives the height by dividing it by the decor's size ratio,
     * so width 720 with ratio 4.0 asks for a 720 by 180 bitmap; the height argument only has to be
     * positive. Null comes back when the decor is missing, a dimension is not positive, or the
     * derived height truncates to zero.
     */
    @JsonIgnore
    public Bitmap getFullScreenDecor(int width, int height) {
        if (fullScreenDecor != null && width > 0 && height > 0) {
            int rHeight = (int) (width / fullScreenDecor.getSizeRatio());
            if (width > 0 && rHeight > 0) {
                File decorFile = new File(ConfigManager.imageEffectsDir, fullScreenDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(decorFile.getPath(), width, rHeight);
            }
        }
        return null;

    }

    /**
     * Top and bottom decors are sized the same way as the full-screen decor: full width, with the
     * height taken from the width divided by the size ratio.
     */
    @JsonIgnore
    public Bitmap getTopDecor(int width, int height) {
        if (topDecor != null && width > 0 && height > 0) {
            int rHeight = (int) (width / topDecor.getSizeRatio());
            if (width > 0 && rHeight > 0) {
                File decorFile = new File(ConfigManager.imageEffectsDir, topDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(decorFile.getPath(), width, rHeight);
            }
        }
        return null;
    }

    /**
     * The left decor keeps the requested height and derives its width by multiplying by the size
     * ratio, so height 1280 with ratio 0.25 gives a 320 by 1280 bitmap; a width that truncates to
     * zero returns null.
     */
    @JsonIgnore
    public Bitmap getLeftDecor(int width, int height) {
        if (leftDecor != null && width > 0 && height > 0) {
            int rWidth = (int) (height * leftDecor.getSizeRatio());
            if (rWidth > 0 && height > 0) {
                File decorFile = new File(ConfigManager.imageEffectsDir, leftDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(decorFile.getPath(), rWidth, height);
            }
        }
        return null;
    }

    @JsonIgnore
    public Bitmap getBottomDecor(int width, int height) {
        if (bottomDecor != null && width > 0 && height > 0) {
            int rHeight = (int) (width / bottomDecor.getSizeRatio());
            if (width > 0 && rHeight > 0) {
                File decorFile = new File(ConfigManager.imageEffectsDir, bottomDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(decorFile.getPath(), width, rHeight);
            }
        }
        return null;
    }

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
    public List<BlendImage> getMultiLutBlendImages() {
        return super.getMultiLutBlendImages(ConfigManager.imageEffectsDir);
    }
}
