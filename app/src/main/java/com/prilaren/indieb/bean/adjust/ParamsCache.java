/*
 * Mutable holder for colour and float adjustment values; every field starts at zero.
 */
package com.prilaren.indieb.bean.adjust;

public class ParamsCache {
    public int highlightColor;
    public int shadowColor;
    public float highlight;
    public float shadow;
    public float temp;
    public float tint;
    public float progress;
}
