/*
 * Adds nothing to its parent; it only passes the fragment shader up.
 */
package com.prilaren.indieb.filter.preset;

public class ToggleDualInputFilter extends ToggleDualTextureFilter implements GlFilter {
    public ToggleDualInputFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
