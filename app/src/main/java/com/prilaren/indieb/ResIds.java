package com.prilaren.indieb;

/**
 * Styleable arrays read by the views; ProgressView reads resourceIds by index.
 */
public class ResIds {

    public static final int[] resourceIds = com.changpeng.instafilter.R.styleable.ProgressView;
}
