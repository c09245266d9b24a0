package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.TimeResolutionFilter;

/**
 * A fragment shader of the effect assets, given iTime and iResolution.
 */
public class ShaderFilter extends TimeResolutionFilter {

    public ShaderFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
