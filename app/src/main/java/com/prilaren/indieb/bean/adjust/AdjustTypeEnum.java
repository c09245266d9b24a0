/*
 * Names the adjustable parameters; DreamEffect tests its adjustTypes list against HUE, HUE2,
 * SCALE, ANGLE and INTENSITY.
 */
package com.prilaren.indieb.bean.adjust;

public enum AdjustTypeEnum {
    FILTER,
    EFFECT_LUT,
    TEXTURE_OPACITY,
    STAR_SIZE,
    STAR_QUANTITY,
    STAR_FAIRYLAND,
    STAR_COLOR,
    STAR_TYPE,
    HAZY,
    DENSITY,
    INTENSITY,
    SCALE,
    HUE,
    ANGLE,
    BLUR,
    HUE2,
    SHADER,
    SATURATION
}
