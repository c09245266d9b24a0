/*
 * Describes one adjustment entry by display name, statistics name, icon resource, adjustment type
 * and vip flag, along with a flag for whether its value has been changed.
 */
package com.prilaren.indieb.bean.adjust;

public class AdjustItem {
    public String name;
    public String statisticsName;//统计时的调整项名称

    public int imgId;
    public int adjustType;
    /**
     * Starts false and is set only from outside this class, so a new item always counts as
     * untouched.
     */
    public boolean hasAdjusted = false;//调整项是否有调整过数值

    public boolean vip;

    /**
     * The type constants run from 0 to 15 with no gaps. Those up to 11 are short and the rest are
     * int, but every one fits the int adjustType field.
     */
    static final public short ADJUST_EXPOSURE = 0;
    static final public short ADJUST_CONTRAST = 1;
    static final public short ADJUST_SOFT_FOCUS = 2;
    static final public short ADJUST_SATURATION = 3;
    static final public short ADJUST_SHARPEN = 4;
    static final public short ADJUST_CLARITY = 5;
    static final public short ADJUST_STRUCTURE = 6;
    static final public short ADJUST_WHITE_BALANCE = 7;
    static final public short ADJUST_SPLIT_TONE = 8;
    static final public short ADJUST_VIGNETTE = 9;
    static final public short ADJUST_GRAIN = 10;
    static final public short ADJUST_FADE = 11;
    static final public int ADJUST_WB_TEMP = 12;
    static final public int ADJUST_WB_TINT = 13;
    static final public int ADJUST_SPLIT_SHADOW = 14;
    static final public int ADJUST_SPLIT_HIGH = 15;

    public AdjustItem(String name, String statisticsName, int imgId, int adjustType, boolean vip) {
        this.name = name;
        this.statisticsName = statisticsName;
        this.imgId = imgId;
        this.adjustType = adjustType;
        this.vip = vip;
    }
}
