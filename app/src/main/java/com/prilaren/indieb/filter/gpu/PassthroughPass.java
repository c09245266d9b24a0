/*
 * Two-input pass drawing with the default vertex shader and multiply2_fs; KiraEffectFilter feeds
 * it the edge chain and the source frame.
 */
package com.prilaren.indieb.filter.gpu;

/**
 * 两路输入的乘法混合滤镜
 */

public class PassthroughPass extends GPUFilter {

    public PassthroughPass() {
        super(2);
        loadShaders("kira_default_vs","multiply2_fs");
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {
        super.loadShaders(vsStringIndex,fsStringIndex);
    }
}
