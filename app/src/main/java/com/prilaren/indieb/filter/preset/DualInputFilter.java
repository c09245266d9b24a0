/*
 * Adds per-slot readiness checks for filters that take two input textures.
 */
package com.prilaren.indieb.filter.preset;

public interface DualInputFilter extends GlFilter {
    boolean isFirstReady();

    boolean isSecondReady();
}
