/*
 * Draws one input through kira_gray_scale_fs with no extra uniforms.
 */
package com.prilaren.indieb.filter.gpu;

public class GrayScaleFilter extends GPUFilter {

    public GrayScaleFilter() {
        loadShaders("kira_default_vs", "kira_gray_scale_fs");
    }
}
