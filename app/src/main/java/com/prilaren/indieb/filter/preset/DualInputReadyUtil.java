/*
 * Returns true only when both inputs of a dual-input filter are marked ready.
 */
package com.prilaren.indieb.filter.preset;

public final class DualInputReadyUtil {

    public static boolean areBothInputsReady(DualInputFilter filter) {
        return filter.isFirstReady() && filter.isSecondReady();
    }
}
