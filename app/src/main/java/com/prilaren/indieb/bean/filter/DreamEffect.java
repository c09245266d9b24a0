/*
 * Holds an effect's float parameter array together with the list of adjustable types. The
 * canAdjust* checks query that list, and the reset and getter methods read and write fixed indexes
 * of the array. The getters index the array directly and assume a non-null array of at least 14
 * entries.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.indieb.bean.adjust.AdjustTypeEnum;

import java.util.List;

public class DreamEffect {
    public float[] dreamParams;
    public int adjustableHue;
    public List<AdjustTypeEnum> adjustTypes;

    @JsonIgnore
    public boolean canAdjustHue2() {
        return adjustTypes != null && adjustTypes.contains(AdjustTypeEnum.HUE2);
    }

    @JsonIgnore
    public boolean canAdjustScale() {
        return adjustTypes != null && adjustTypes.contains(AdjustTypeEnum.SCALE);
    }

    @JsonIgnore
    public boolean canAdjustAngle() {
        return adjustTypes != null && adjustTypes.contains(AdjustTypeEnum.ANGLE);
    }

    @JsonIgnore
    public boolean canAdjustIntensity() {
        return adjustTypes != null && adjustTypes.contains(AdjustTypeEnum.INTENSITY);
    }

    @JsonIgnore
    public boolean canAdjustHue() {
        return adjustTypes != null && adjustTypes.contains(AdjustTypeEnum.HUE);
    }

    @JsonIgnore
    public void resetDreamParams(float intensity, float scale, float angle, float hue2) {
        // Passes hue2 as both hue and hue2.
        resetDreamParams(intensity, scale, angle, hue2, hue2);
    }

    @JsonIgnore
    public void resetDreamParams(float intensity, float scale, float angle, float hue, float hue2) {

        // A null array turns the whole reset into a no-op; the getters do not guard against null.
        if (dreamParams == null) {
            return;
        }
        // A negative argument leaves its slot unchanged, so -1 can be passed for any value to be
        // kept.
        if (scale >= 0) {
            dreamParams[0] = scale;
        }

        if (intensity >= 0) {
            dreamParams[1] = intensity;
        }

        if (angle >= 0) {
            dreamParams[12] = angle;
        }

        // The value at index 13 picks where hue goes. With dreamParams[13]=3 and hue=0.4, index 5
        // becomes 0.4; with 2 or less, index 2 does.
        if (hue >= 0 && dreamParams[13] > 2) {
            dreamParams[5] = hue;
        } else if (hue >= 0) {
            dreamParams[2] = hue;
        }

        // hue2 must be strictly positive, so 0 is ignored here even though hue accepts 0. It is
        // written only when dreamParams[13] exceeds 1 and HUE2 is listed in adjustTypes.
        if (hue2 > 0 && dreamParams[13] >1 && canAdjustHue2()) {
            dreamParams[8] = hue2;
        }
    }

    @JsonIgnore
    public float getHueParam() {
        // Reads from the same index-13 choice the reset uses, so a hue that was written can be
        // read back from the matching slot.
        return dreamParams[13] > 2 ? dreamParams[5] : dreamParams[2];
    }

    @JsonIgnore
    public float getHue2Param() {
        return dreamParams[8];
    }

    @JsonIgnore
    public float getAngleParam() {
        return dreamParams[12];
    }

    @JsonIgnore
    public float getIntensityParam() {
        return dreamParams[1];
    }

    @JsonIgnore
    public float getScaleParam() {
        return dreamParams[0];
    }

    @JsonIgnore
    public boolean canAdjust() {
        // True only for a non-null, non-empty list, whatever types it contains.
        return adjustTypes != null && adjustTypes.size() > 0;
    }
}
