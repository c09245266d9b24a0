package com.prilaren.indieb.egl.core;

/**
 * A viewport: origin and size in pixels.
 */
public class Dimension {
    public int x;
    public int y;
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
