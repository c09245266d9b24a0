package com.prilaren.indieb.render;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * One program built at construction, on the GL thread, from two shader assets under shader/
 * (read like GPUFilter.loadShaders). program and programId hold the same id; a missing or failing
 * shader leaves both 0.
 */
public class GlFilterBase {

    protected int program;
    protected int programId;

    public GlFilterBase(String vertexAsset, String fragmentAsset) {
        String vs = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/" + vertexAsset);
        String fs = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/" + fragmentAsset);
        program = GlCoords.createProgram(vs, fs);
        programId = program;
    }

    /**
     * Hook for passes with state to drop between runs.
     */
    public void reset() {
    }

    public void destroy() {
        GLES20.glDeleteProgram(program);
        program = 0;
        programId = 0;
    }
}
