package com.prilaren.indieb.gl.util;

/**
 * Rotation of a texture on the quad, for TextureCoordinates.
 */
public enum Rotation {
    NORMAL
}
