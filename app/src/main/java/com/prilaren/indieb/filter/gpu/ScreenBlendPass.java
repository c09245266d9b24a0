/*
 * Two-input pass drawing with the default vertex shader and the screen-blend fragment shader.
 */
package com.prilaren.indieb.filter.gpu;

/**
 * 混合模式Screen
 */

public class ScreenBlendPass extends GPUFilter {
    public ScreenBlendPass() {
        super(2);
        loadShaders("kira_default_vs","kira_blend_screen_fs");
    }
}
