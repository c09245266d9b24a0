/*
 * Frame-sequence sticker settings read from JSON and turned into FxStickerParams. Sizes and
 * margins are given in pixels against a native container, and generateFxSticker turns them into
 * ratios of that container. It also builds the full frame paths under the image-effects directory
 * and maps the complete frame number to an index into that list. Margins left at -1 stay -1
 * instead of being scaled.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.view.fxsticker.FxStickerParams;

import java.util.ArrayList;
import java.util.List;

public class StickerEffect extends BaseEffect {

    /**
     * 该贴纸效果在sd卡上的包围路径
     */
    @JsonProperty("srcDir")
    public String srcDir;

    /**
     * 该贴纸效果在sd卡上的图片前缀
     */
    @JsonProperty("imagesPrefix")
    public String imagesPrefix;


    // 贴图序号
    @JsonProperty("startNum")
    public int startNum;
    @JsonProperty("endNum")
    public int endNum;


    @JsonProperty("fullScreen")
    public boolean fullScreen;

    @JsonProperty("opacity")
    public float opacity = 1.0f;


    @JsonProperty("containerWidth")
    public int containerWidth = -1;  // 该贴纸效果原生容器宽
    @JsonProperty("containerHeight")
    public int containerHeight = -1;  // 该贴纸效果原生容器高


    @JsonProperty("width")
    public int width = -1;  // 该贴纸效果原生在容器图上显示的宽
    @JsonProperty("height")
    public int height = -1;  // 该贴纸效果原生在容器图上显示的高



    @JsonProperty("marginLeft")
    public int marginLeft = -1;
    @JsonProperty("marginTop")
    public int marginTop = -1;
    @JsonProperty("marginRight")
    public int marginRight = -1;
    @JsonProperty("marginBottom")
    public int marginBottom = -1;

    @JsonProperty("duration")
    public float duration;


    // 完好帧数
    @JsonProperty("completeFrameNum")
    public int completeFrameNum;


    /**
     * Converts the frame number to a list index: with startNum 3 and completeFrameNum 5 the result
     * is 2, the third entry of getStickerFrames.
     */
    @JsonIgnore
    public int getCompleteFrameIndex() {
        return completeFrameNum - startNum;
    }



    /**
     *  容器宽/高比例 containerWidth / containerHeight
     */
    @JsonIgnore
    public float getRatioContainer() {
        return containerWidth * 1.0f / containerHeight;
    }

    @JsonIgnore
    public float getRatioSticker() {
        return width * 1.0f / height;
    }



    @JsonIgnore
    public float getStickerRatioWidth() {
        return width * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioHeight() {
        return height * 1.0f / containerHeight;
    }

    /**
     * A margin of -1 passes through unchanged so it stays distinct from a scaled value; marginLeft
     * 30 in a 300-wide container gives 0.1.
     */
    @JsonIgnore
    public float getStickerRatioLeft() {
        return marginLeft == -1? -1 : marginLeft * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioTop() {
        return marginTop == -1? -1: marginTop * 1.0f / containerHeight;
    }

    @JsonIgnore
    public float getStickerRatioRight() {
        return marginRight == -1? -1: marginRight * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioBottom() {
        return marginBottom == -1? -1: marginBottom * 1.0f / containerHeight;
    }


    /**
     * Both frame builders run from startNum to endNum inclusive, so prefix s with numbers 1 to 3
     * yields s1.png, s2.png and s3.png; an endNum below startNum gives an empty list.
     */
    @JsonIgnore
    public List<String> getStickerFrameNames() {
        List<String> frames = new ArrayList<>();
        for (int n = startNum; n <= endNum; n++) {
            String imageName = imagesPrefix + n + ".png";
            frames.add(imageName);
        }
        return frames;
    }

    /**
     * Builds the same names as getStickerFrameNames, each prefixed with the image-effects
     * directory and srcDir to form a full path.
     */
    @JsonIgnore
    public List<String> getStickerFrames() {
        List<String> frames = new ArrayList<String>();
        for (int n = startNum; n <= endNum; n++) {
            String imageNmame = imagesPrefix + n + ".png";
            frames.add(ConfigManager.imageEffectsDir.getPath() + "/" + srcDir + "/" + imageNmame);
        }

        return frames;
    }

    @JsonIgnore
    public FxStickerParams generateFxSticker(int type) {
        FxStickerParams params = new FxStickerParams();
        params.id = type;
        params.duration = duration;
        params.frames = getStickerFrames();

        // 贴纸的完好帧
        params.startIndex = getCompleteFrameIndex();

        // The container ratio is width over height, so 1080 by 1920 gives 0.5625; the sticker
        // ratio divides the sticker's own width by its height the same way.
        params.frameRatio = getRatioContainer();

        params.stickerRatio = getRatioSticker();

        // sticker 位置
        params.widthScale = getStickerRatioWidth();
        getStickerRatioHeight();

        // 边距
        params.marginLeft = getStickerRatioLeft();
        params.marginTop = getStickerRatioTop();
        params.marginRight = getStickerRatioRight();
        params.marginBottom = getStickerRatioBottom();

        // Opacity defaults to 1 when absent from JSON and is passed through as the sticker's
        // alpha.
        params.alpha = opacity;

        params.fullFrame = fullScreen;
        return params;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(ConfigManager.imageEffectsDir);
    }

    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return false;
    }
}
