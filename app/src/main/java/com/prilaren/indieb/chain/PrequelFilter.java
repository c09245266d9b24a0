package com.prilaren.indieb.chain;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * A multi-pass effect drawn into the bound framebuffer. The three-argument constructor builds the
 * main program from two shader assets under shader/ and then lets the subclass set up its passes.
 */
public abstract class PrequelFilter {

    public enum EffectType {VHS, VHS2, RADIAL_BLUR, AROUND_BLUR, FILM, FISHEYE}

    protected int programId;
    protected EffectType type;

    public PrequelFilter() {
    }

    public PrequelFilter(String vertexShader, String fragmentShader, String[] subFrags) {
        programId = GlCoords.createProgram(
                EncryptShaderUtil.instance.getShaderStringFromAsset("shader/" + vertexShader),
                EncryptShaderUtil.instance.getShaderStringFromAsset("shader/" + fragmentShader));
        setupPasses(subFrags);
    }

    protected void setupPasses(String[] subFrags) {
    }

    public void renderEffect(int texture, int width, int height, float[] params) {
    }

    public void draw(int texture, int width, int height, float[] params) {
        renderEffect(texture, width, height, params);
    }

    public EffectType getType() {
        return type;
    }

    /**
     * Hook for effects with state to drop between runs.
     */
    public void reset() {
    }

    public void destroy() {
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    public void release() {
        destroy();
    }
}
