package com.prilaren.indieb.chain;

import com.prilaren.indieb.filter.disco.QuadShaderFilter;

/**
 * One pass of a ChainedFilter, with the locations ChainedFilter looks up for it.
 */
public class SubFilter extends QuadShaderFilter {
    public int positionHandle;
    public int texCoordHandle;
    public int resolutionHandle;
    public int paramsHandle;
    public int[] textureLocations;

    public SubFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public int getProgram() {
        return program;
    }

    public void release() {
        destroy();
    }
}
