/*
 * Stellar effect settings that leave the loaded stellarParams untouched and write user changes
 * into a separate adjustedParams copy. resetStellarParams first calls backupParams to create that
 * copy. It then overwrites the highlight, strength and haze slots, plus as many of the three hue
 * slots as adjustableHue allows. Texture and LUT adjustment are switched off, while canAdjust
 * always returns true.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.cache.ConfigManager;

import java.util.List;

/**
 * 星光滤镜
 */
public class StellarEffect extends BaseEffect {

    // 该滤镜能够调节的异常颜色个数
    @JsonProperty("adjustableHue")
    public int adjustableHue;


    /**
     * 0	highLightUp	高亮对比
     * 1	strenthUp	叠加强度
     * 2	hazeUp	朦胧度，渐晕效果
     * 3	redHue	对第一张texture的偏色调整
     * 4	lightStrenth	照射强度
     * 5	lightRatio	照射范围比例
     * 6	greenHue	对第二张texture的偏色调整
     * 7	lightRatio1	照射范围比例
     * 8	lightStrenth1	照射强度
     * 9	blueHue	对第三张texture的偏色调整
     */
    @JsonIgnore
    public float[] adjustedParams;

    @JsonIgnore
    public boolean canAdjustHue() {
        return adjustableHue > 0;
    }

    /**
     * Copies stellarParams into adjustedParams only when no copy exists yet, so later calls keep
     * earlier adjustments instead of restoring the loaded values.
     */
    @JsonIgnore
    public void backupParams() {
        if (effectParams != null && effectParams.stellarParams != null) {
            if (adjustedParams == null) {
                adjustedParams = new float[effectParams.stellarParams.size()];
                for (int i = 0; i < effectParams.stellarParams.size(); i++) {
                    adjustedParams[i] = effectParams.stellarParams.get(i);
                }
            }
        }
    }


    @Override
    @JsonIgnore
    public boolean canAdjust() {
        // 星光必定可以调节
        return true;
    }

    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean hasCanAdjustLut() {
        return false;
    }

    /**
     * 目前最多只支持3种异常颜色的变更
     */
    @JsonIgnore
    public void resetStellarParams(float strength, float haze, float highLight, float hue) {
        if (effectParams != null && effectParams.stellarParams != null) {
            backupParams();  // 备份原始配置

            // Each negative argument leaves its slot unchanged, so a caller can update one value
            // at a time.
            if (highLight >= 0f) {
                adjustedParams[0] = highLight;
            }

            if (strength >= 0f) {
                adjustedParams[1] = strength;
            }

            if (haze >= 0f) {
                adjustedParams[2] = haze;
            }

            // With adjustableHue 2 and hue 0.5, slots 3 and 6 become 0.5 and slot 9 keeps its
            // value; writing slot 9 needs at least ten copied values.
            if (hue < 0f) return;

            if (adjustableHue > 0) { // 存在第一个异常色
                adjustedParams[3] = hue;
            }

            if (adjustableHue > 1) { // 存在第二个异常色
                adjustedParams[6] = hue;
            }

            if (adjustableHue > 2) { // 存在第三个异常色
                adjustedParams[9] = hue;
            }
        }
    }

    @JsonIgnore
    @Override
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(ConfigManager.imageEffectsDir);
    }
}
