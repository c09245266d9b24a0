/*
 * Describes one filter entry as loaded from JSON by Jackson, and answers which controls and
 * resources that entry supports. The `type` code picks which of the nested sub-effects counts.
 * Each capability query switches on `type`, requires the matching sub-effect to be non-null, then
 * either accepts it as is or asks the sub-effect's own check. Text getters choose the Chinese or
 * default string by the current locale. Cover helpers turn `showImage` into a remote URL through
 * `EffectResourceManager` or a file under `ConfigManager.coversDir`. Members marked `@JsonIgnore`
 * hold runtime-only state or derived values and are never read from or written to JSON.
 */
package com.prilaren.indieb.bean.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.cache.EffectResourceManager;

import java.io.File;
import java.util.Locale;

/**
 * Carries no behaviour beyond derived queries, so a new effect kind needs a type constant, a
 * sub-effect field and a case in each capability method that should accept it.
 */
public class Effect {
    /**
     * These codes are compared against `type`. They are not declared in numeric order, so
     * `TYPE_MIX_S_V` (9) sits among 0 to 2 and the gap is filled by 10 to 12 further down.
     */
    public static final int TYPE_EFFECT = 0;
    public static final int TYPE_STAR = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Mixed type: the LUT, texture and hazy checks accept either `videoEffect` or `stickerEffect`,
     * but `isCanAdjust` looks only at `videoEffect`.
     */
    public static final int TYPE_MIX_S_V = 9;

    /**
     * Has no sub-effect field and no case in any capability check, so for this type those checks
     * all return false. Only the type-independent members apply: unlocking, text, covers and the
     * hazy params.
     */
    public static final int TYPE_IEFFECT = 3;
    /**
     * 图片
     */
    public static final int TYPE_IMG = 4;

    /**
     * 贴纸特效
     */
    public static final int TYPE_STICKER = 5;

    public static final int TYPE_KIRA = 6;

    public static final int TYPE_PRISM = 7;

    /**
     * Like `TYPE_IEFFECT`, this code appears in no switch or condition in this class.
     */
    public static final int TYPE_MULTI_LUT = 8;

    /**
     * Backed by `prequelEffect`. It appears in the LUT, texture and hazy checks, and
     * `prequelEffect` is also consulted by the hazy-param methods.
     */
    public static final int TYPE_PREQUEL = 10;

    /**
     * Backed by `stellarEffect`. It is the only type that can report density, and its intensity
     * and scale need only the sub-effect to be present.
     */
    public static final int TYPE_STELLAR = 11;

    /**
     * Backed by `mixEffect`. Every mix capability is delegated to that object's own methods.
     */
    public static final int TYPE_MIX = 12;

    @JsonProperty("id")
    public int id;

    @JsonProperty("type")
    public int type = -1;
    /**
     * 展示用图
     */
    @JsonProperty("showImage")
    public String showImage;
    /**
     * Mapped from JSON but not read by any method in this class.
     */
    @JsonProperty("fileName")
    public String fileName;
    @JsonProperty("showVideo")
    public String showVideo;

    @JsonProperty("displayName")
    public String displayName;
    @JsonProperty("displayName_zh")
    public String displayNameZh;

    /**
     * A missing "free" key leaves this false, so the entry stays locked unless
     * `BillingHelper.isVip()` is true.
     */
    @JsonProperty("free")
    public boolean free;
    /**
     * Read only when `type` is `TYPE_EFFECT`, by `isCanAdjust` and `canAdjustShaderOpacity`. Those
     * two methods test it in different ways.
     */
    @JsonProperty("iTime")
    public float iTime;
    @JsonProperty("tag")
    public String tag;
    @JsonProperty("tag_zh")
    public String tagZh;

    /**
     * Kept as a plain string from JSON. Nothing here reads it; the LUT checks look at the
     * sub-effects instead.
     */
    @JsonProperty("lutEffect")
    public String lutEffect;
    /**
     * `NON_NULL` leaves this key out on serialization when the field is null. The prequel, stellar
     * and mix fields lack the annotation, so they follow the mapper's default inclusion.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("starEffect")
    public StarEffect starEffect;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("videoEffect")
    public VideoEffect videoEffect;
    /**
     * The JSON key "effectLayer" fills `viewEffect`, and every check pairs it with `TYPE_IMG`.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "effectLayer")
    public ViewEffect viewEffect;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "stickerEffect")
    public StickerEffect stickerEffect;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("kiraEffect")
    public KiraEffect kiraEffect;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prismEffect")
    public PrismEffect prismEffect;
    @JsonProperty("prequelEffect")
    public PrequelEffect prequelEffect;
    @JsonProperty("stellarEffect")
    public StellarEffect stellarEffect;
    @JsonProperty(value = "mixEffect")
    public MixEffect mixEffect;


    /**
     * An Android-style `#AARRGGBB` string, here black at alpha 0x50. It is not serialized and not
     * read by this class.
     */
    @JsonIgnore
    public String colorString = "#50000000";
    /**
     * `newPublish`, `returnItem` and `category` are runtime-only. They default to false or null
     * after deserialization until something sets them.
     */
    @JsonIgnore
    public boolean newPublish;
    @JsonIgnore
    public boolean returnItem;
    @JsonIgnore
    public Category<Effect> category;

    @JsonIgnore
    public String getDisplayName() {
        // Any locale whose language is Chinese gets `displayNameZh`, even when it is null. There
        // is no fallback to `displayName`.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return displayNameZh;
        }
        return displayName;
    }

    /**
     * The checks run in a fixed order, but each one is gated on a single `type` value, so at most
     * one can match and the order does not change the result.
     */
    @JsonIgnore
    public boolean isCanAdjust() {
        // Star, kira, prism and stellar count as adjustable once their sub-effect exists. Video,
        // image, sticker and mix also need the sub-effect's own `canAdjust`. `TYPE_IEFFECT`,
        // `TYPE_MULTI_LUT` and `TYPE_PREQUEL` are never adjustable here.
        if (type == TYPE_STAR && starEffect != null) {
            return true;
        }
        if (type == TYPE_VIDEO && videoEffect != null && videoEffect.canAdjust()) {
            return true;
        }
        if (type == TYPE_IMG && viewEffect != null && viewEffect.canAdjust()) {
            return true;
        }
        if (type == TYPE_STICKER && stickerEffect != null && stickerEffect.canAdjust()) {
            return true;
        }
        if (type == TYPE_KIRA && kiraEffect != null) {
            return true;
        }
        if (type == TYPE_PRISM && prismEffect != null) {
            return true;
        }
        // Unlike `TYPE_VIDEO`, the presence of `videoEffect` is enough here; its `canAdjust()` is
        // not called.
        if (type == TYPE_MIX_S_V && videoEffect != null) {
            return true;
        }
        if (type == TYPE_STELLAR && stellarEffect != null) {
            return true;
        }
        if (type == TYPE_MIX && mixEffect != null && mixEffect.canAdjust()) {
            return true;
        }
        // The hundredfold value is truncated to an int, so every `iTime` in [0.49, 0.50) or [0.52,
        // 0.53) is excluded. For example, 0.495 gives 49.
        if (type == TYPE_EFFECT && (int) (iTime * 100) != 49 && (int) (iTime * 100) != 52) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustBlur() {
        // Only star and kira types can expose blur. Every other type returns false.
        switch (type) {
            case TYPE_STAR:
                if (starEffect != null && starEffect.hasSoftFocusParam()) {
                    return true;
                }
                return false;
            case TYPE_KIRA:
                if (kiraEffect != null && kiraEffect.canAdjustBlur()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * For `TYPE_MIX_S_V`, either sub-effect is enough: a null `videoEffect` is skipped by
     * short-circuit and `stickerEffect` is still tried.
     */
    @JsonIgnore
    public boolean canAdjustLut() {
        // `TYPE_PREQUEL` always ends false, because `PrequelEffect` overrides `hasCanAdjustLut` to
        // return false. `TYPE_EFFECT`, `TYPE_MIX` and the unlisted types fall through to false.
        switch (type) {
            case TYPE_STAR:
                if (starEffect != null && starEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_VIDEO:
                if (videoEffect != null && videoEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_IMG:
                if (viewEffect != null && viewEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_STICKER:
                if (stickerEffect != null && stickerEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_KIRA:
                if (kiraEffect != null && kiraEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_PRISM:
                if (prismEffect != null && prismEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_MIX_S_V:
                if (videoEffect != null && videoEffect.hasCanAdjustLut()
                        || stickerEffect != null && stickerEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_PREQUEL:
                if (prequelEffect != null && prequelEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
            case TYPE_STELLAR:
                if (stellarEffect != null && stellarEffect.hasCanAdjustLut()) {
                    return true;
                }
                return false;
        }

        return false;
    }

    @JsonIgnore
    public boolean canAdjustTexture() {
        // Star is not listed, so star effects never offer texture. For prism this is true whenever
        // `prismEffect` is present, since its override always returns true.
        switch (type) {
            case TYPE_VIDEO:
                if (videoEffect != null && videoEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_IMG:
                if (viewEffect != null && viewEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_STICKER:
                if (stickerEffect != null && stickerEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_KIRA:
                if (kiraEffect != null && kiraEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_PRISM:
                if (prismEffect != null && prismEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_MIX_S_V:
                if (videoEffect != null && videoEffect.hasCanAdjustTexture()
                        || stickerEffect != null && stickerEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_PREQUEL:
                if (prequelEffect != null && prequelEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
            case TYPE_STELLAR:
                if (stellarEffect != null && stellarEffect.hasCanAdjustTexture()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * `BillingHelper.isVip()` is called only when `free` is false, because `||` short-circuits.
     */
    @JsonIgnore
    public boolean isUnLocked() {
        // Unlocked when the entry is free or the user is VIP.
        return free || BillingHelper.isVip();
    }

    @JsonIgnore
    public boolean canAdjustShaderOpacity() {
        // Unlike `isCanAdjust`, this is an exact float comparison that excludes only 0.49f, so
        // 0.495 and 0.52 both pass.
        if (type == TYPE_EFFECT && iTime != 0.49f) {
            return true;
        }
        return false;
    }

    /**
     * This check is gated on `type`, whereas `hasHazyParams` ignores `type`. A non-star entry that
     * carries a `starEffect` with hazy params can therefore report hazy params while this returns
     * false.
     */
    @JsonIgnore
    public boolean canAdjustHazy() {
        // Video and mix types fall to the default and never offer hazy adjustment.
        switch (type) {
            case TYPE_STAR:
                if (starEffect != null && starEffect.canAdjustHazy()) {
                    return true;
                }
                return false;
            case TYPE_IMG:
                if (viewEffect != null && viewEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_STICKER:
                if (stickerEffect != null && stickerEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_KIRA:
                if (kiraEffect != null && kiraEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_PRISM:
                if (prismEffect != null && prismEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_MIX_S_V:
                if (videoEffect != null && videoEffect.canAdjustHazy()
                        || stickerEffect != null && stickerEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_PREQUEL:
                if (prequelEffect != null && prequelEffect.canAdjustHazy()) {
                    return true;
                }
                return false;

            case TYPE_STELLAR:
                if (stellarEffect != null && stellarEffect.canAdjustHazy()) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Ignores `type` and checks star, then kira, then prequel; the first sub-effect with a hazy
     * param wins. For example, an entry holding both a `starEffect` and a `kiraEffect` with hazy
     * params gets the star values. It returns null when none qualifies, so call `hasHazyParams`
     * first.
     */
    @JsonIgnore
    public float[] getHazyHazyParams(float value) {
        if (starEffect != null && starEffect.hasHazyParam()) {
            return starEffect.effectParams.getHazyParams(value);
        }
        if (kiraEffect != null && kiraEffect.hasHazyParam()) {
            return kiraEffect.effectParams.getHazyParams(value);

        }
        if (prequelEffect != null && prequelEffect.hasHazyParam()) {
            return prequelEffect.effectParams.getHazyParams(value);
        }
        return null;
    }

    @JsonIgnore
    public boolean hasHazyParams() {
        // Same three checks as `getHazyHazyParams`, so a true result guarantees it returns
        // non-null.
        if (starEffect != null && starEffect.hasHazyParam()
                || kiraEffect != null && kiraEffect.hasHazyParam()
                || prequelEffect != null && prequelEffect.hasHazyParam()) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustStarType() {
        // Reads the kira flag field directly; kira exposes no accessor for this flag.
        if (type == TYPE_KIRA && kiraEffect != null && kiraEffect.canAdjustType) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustStarFilter() {
        // Maps the "star filter" control onto kira's fairyland-hue capability. No other type
        // qualifies.
        if (type == TYPE_KIRA && kiraEffect != null && kiraEffect.canAdjustFairylandHue()) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustStarSize() {
        // Rejects non-star types before touching `starEffect`. The next condition then walks the
        // null checks in order, so a missing `effectParams` returns false instead of throwing.
        if (type != TYPE_STAR) {
            return false;
        }
        // Star size needs `discoStarParams`; the sub-effect's mere presence is not enough.
        if (starEffect != null && starEffect.effectParams != null && starEffect.effectParams.discoStarParams != null) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustStarQuantity() {
        // Kira depends on its `canAdjustQuality` flag, which defaults to true. Star only needs
        // `starEffect`.
        if (type == TYPE_KIRA && kiraEffect != null && kiraEffect.canAdjustQuality()) {
            return true;
        }
        if (type == TYPE_STAR && starEffect != null) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustHue() {
        // Kira reads its `canAdjustHsv` field directly, while stellar and mix go through methods.
        switch (type) {
            case TYPE_KIRA:
                if (kiraEffect != null && kiraEffect.canAdjustHsv) {
                    return true;
                }
                return false;
            case TYPE_STELLAR:
                if (stellarEffect != null && stellarEffect.canAdjustHue()) {
                    return true;
                }
                return false;
            case TYPE_MIX:
                if (mixEffect != null && mixEffect.canAdjustHue()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustHue2() {
        // Only mix supports a second hue control. Every other type, including kira and stellar,
        // returns false.
        switch (type) {
            case TYPE_MIX:
                if (mixEffect != null && mixEffect.canAdjustHue2()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustIntensity() {
        // Intensity is offered for star, stellar and mix only.
        switch (type) {
            case TYPE_STAR:
                // Star and stellar only need their sub-effect present. Mix defers to its dream
                // effect.
                return starEffect != null;
            case TYPE_STELLAR:
                return stellarEffect != null;
            case TYPE_MIX:
                if (mixEffect != null && mixEffect.canAdjustIntensity()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustScale() {
        // Stellar needs only its sub-effect to be present; mix must also report
        // `canAdjustScale()`.
        switch (type) {
            case TYPE_STELLAR:
                return stellarEffect != null;
            case TYPE_MIX:
                if (mixEffect != null && mixEffect.canAdjustScale()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustAngle() {
        // Angle exists only for mix entries whose `mixEffect` allows it.
        switch (type) {
            case TYPE_MIX:
                if (mixEffect != null && mixEffect.canAdjustAngle()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @JsonIgnore
    public boolean canAdjustDensity() {
        // Only stellar effects have a density control.
        return type == TYPE_STELLAR && stellarEffect != null;
    }

    @JsonIgnore
    public String getTag() {
        // Same locale rule as `getDisplayName`, with no fallback when `tagZh` is null.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return tagZh;
        } else {
            return tag;
        }
    }

    @JsonIgnore
    public String getCoverUrl() {
        // Passes `showImage` unchanged, so what happens on a null name depends on
        // `EffectResourceManager.getCoverUrl`.
        return EffectResourceManager.getInstance().getCoverUrl(showImage);
    }

    @JsonIgnore
    public String getFirstCoverUrl() {
        // `showImage` must be non-null. Every "1." is replaced, e.g. "a1.jpg" becomes "acover.jpg"
        // and "11.png" becomes "1cover.png".
        return EffectResourceManager.getInstance().getCoverUrl(showImage.replace("1.", "cover."));
    }

    @JsonIgnore
    public boolean isCoverExistSD() {
        // A null `showImage` throws here, because `File(File, String)` rejects a null child.
        return new File(ConfigManager.coversDir, showImage).exists();
    }

    @JsonIgnore
    public String getSDCoverPath() {
        // Builds the path without checking that the file exists; pair it with `isCoverExistSD`. A
        // null `showImage` throws here too.
        return new File(ConfigManager.coversDir, showImage).getPath();
    }
}
