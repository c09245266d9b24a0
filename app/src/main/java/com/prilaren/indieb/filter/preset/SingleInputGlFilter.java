package com.prilaren.indieb.filter.preset;

/**
 * FilterRenderUtil only ever feeds these through slot 0.
 */
public interface SingleInputGlFilter extends GlFilter {
    // marker interface for filters with exactly one texture input
}
