package com.prilaren.indieb.util;

/**
 * Full-screen quad for GL_TRIANGLE_STRIP: bottom-left, bottom-right, top-left, top-right.
 */
public class GeometryUtil {

    public static float[] createDefaultVertices() {
        return new float[]{
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f
        };
    }

    /**
     * Texture coordinates in the same vertex order as createDefaultVertices.
     */
    public static float[] createTextureCoords() {
        return new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };
    }
}
