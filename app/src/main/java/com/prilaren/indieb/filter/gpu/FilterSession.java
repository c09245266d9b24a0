/*
 * Wraps one FilterChain: createChain must run before render or release, which both forward to the
 * chain it made.
 */
package com.prilaren.indieb.filter.gpu;

public class FilterSession {
    protected FilterChain filterChain;

    public void release() {
        filterChain.release();
    }

    public void createChain() {
        filterChain = new FilterChain();
    }

    // 渲染
    public int render(int imageTexture, int imageWidth, float time) {
        return filterChain.render(imageTexture, imageWidth, time);
    }
}
