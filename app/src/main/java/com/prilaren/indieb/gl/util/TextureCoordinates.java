/*
 * Returns the default texture coordinates with each (s, t) pair changed to (1 − s, t), (s, 1 − t)
 * or both, depending on the two flags.
 */
package com.prilaren.indieb.gl.util;

import com.prilaren.indieb.util.GeometryUtil;

/**
 * Texture coordinates for the quad of GlCoords.VERTEX_BUFFER, flipped as asked.
 */
public class TextureCoordinates {

    /**
     * Setting both flags turns the texture by 180 degrees on the quad.
     */
    public static float[] getCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = GeometryUtil.createTextureCoords();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
