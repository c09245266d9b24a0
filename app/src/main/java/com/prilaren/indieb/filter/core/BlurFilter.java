package com.prilaren.indieb.filter.core;

import com.prilaren.indieb.blend.effects.BlurPass;

/**
 * Gaussian blur of the effect list, taps 2 pixels apart.
 */
public class BlurFilter extends BlurPass {

    public BlurFilter() {
        super(2f);
    }
}
