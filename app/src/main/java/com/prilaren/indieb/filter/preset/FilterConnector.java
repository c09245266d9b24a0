/*
 * Links a source filter's output to input slot 0 of the target.
 */
package com.prilaren.indieb.filter.preset;

public final class FilterConnector {

    public static void connect(GlFilter source, GlFilter target) {
        source.addTarget(target, 0);
    }
}
