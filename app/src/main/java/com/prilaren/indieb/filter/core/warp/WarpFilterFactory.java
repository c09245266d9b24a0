package com.prilaren.indieb.filter.core.warp;

/**
 * Builds the warp pass for effect videos marked warp.
 */
public class WarpFilterFactory {
    public static WarpFilter create() {
        return new WarpFilter();
    }
}
