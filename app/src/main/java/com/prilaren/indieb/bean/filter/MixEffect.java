/*
 * Describes an effect that pairs its base settings with an optional nested dream effect. Every
 * adjust query except canAdjust is forwarded to that dream effect and returns false when it is
 * null.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MixEffect extends BaseEffect {
    public DreamEffect dreamEffect;

    @Override
    public boolean canAdjust() {
        // Adjustable if the base effect is, or if a dream effect exists and is adjustable itself.
        return super.canAdjust() || dreamEffectCanAdjust();
    }

    @JsonIgnore
    private boolean dreamEffectCanAdjust() {
        return dreamEffect != null && dreamEffect.canAdjust();
    }

    @JsonIgnore
    public boolean canAdjustHue() {
        return dreamEffect != null && dreamEffect.canAdjustHue();
    }

    @JsonIgnore
    public boolean canAdjustHue2() {
        return dreamEffect != null && dreamEffect.canAdjustHue2();
    }

    @JsonIgnore
    public boolean canAdjustIntensity() {
        return dreamEffect != null && dreamEffect.canAdjustIntensity();
    }

    @JsonIgnore
    public boolean canAdjustScale() {
        return dreamEffect != null && dreamEffect.canAdjustScale();
    }

    @JsonIgnore
    public boolean canAdjustAngle() {
        return dreamEffect != null && dreamEffect.canAdjustAngle();
    }
}
