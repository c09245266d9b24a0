/*
 * Holds an aspect ratio as width over height, with a label and an icon resource where 0 means no
 * icon.
 */
package com.prilaren.indieb.bean;

public class Ratio {

    public float value = -1;
    public String ratioName;
    public int drawable;

    public Ratio(float value, String ratioName, int drawable) {
        this.value = value;
        this.ratioName = ratioName;
        this.drawable = drawable;
    }
}
