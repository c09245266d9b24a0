/*
 * Base for the stellar filters: forwards the input count to GPUFilter and makes loadShaders read
 * sources from the "shader/stellar/" folder. Subclasses override loadShaders and call this first,
 * so programId exists before they look up their own uniforms.
 */
package com.prilaren.indieb.stellar;

import com.prilaren.indieb.filter.gpu.GPUFilter;

public class StellarBaseFilter extends GPUFilter {

    public StellarBaseFilter(int numInputs) {
        super(numInputs);
    }

    @Override
    public void loadShaders(String vsh, String fsh) {
        super.loadShadersFrom(vsh, fsh, "shader/stellar/");
    }
}
