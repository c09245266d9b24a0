/*
 * A dual-texture filter whose readiness check can leave out the second input.
 */
package com.prilaren.indieb.filter.preset;

public class ToggleDualTextureFilter extends DualTextureFilter implements DualInputFilter {

    private boolean secondInputRequired = true;

    public ToggleDualTextureFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public boolean isReady() {
        // While secondInputRequired is true, both inputs must be ready.
        return super.isFirstReady() && (!secondInputRequired || super.isSecondReady());
    }
}
