/*
 * Image and view sizes that GPUFilter.setFrameInfo turns into its display rect.
 */
package com.prilaren.indieb.filter.gpu;

public class FrameInfo {
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;

}
