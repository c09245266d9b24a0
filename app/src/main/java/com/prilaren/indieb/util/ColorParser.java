/*
 * Writes a parsed color's red, green and blue as floats from 0 to 1 at dst[offset], dropping
 * alpha; "#FF8000" gives 1.0, 0.502, 0.0. Does nothing when dst lacks three slots.
 */
package com.prilaren.indieb.util;

import android.graphics.Color;

public class ColorParser {
    public static void parseColorInto(float[] dst, int offset, String hexColor) {
        if (dst != null && offset + 3 <= dst.length) {
            int color = Color.parseColor(hexColor);
            dst[offset] = ((color & 0xff0000) >> 16) / 255.f;
            dst[offset + 1] = ((color & 0x00ff00) >> 8) / 255.f;
            dst[offset + 2] = (color & 0x0000ff) / 255.f;
        }
    }
}
