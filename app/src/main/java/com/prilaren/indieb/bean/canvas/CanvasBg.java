/*
 * Describes a canvas background as a type tag plus either a blur strength or a colour; only those
 * three fields go to JSON.
 */
package com.prilaren.indieb.bean.canvas;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CanvasBg {

    static final public short TYPE_BLUR = 0;
    static final public short TYPE_COLOR = 1;
    static final public short TYPE_COLOR_PICKER = 2;

    @JsonProperty
    public float blurStrength;
    @JsonProperty
    public int color;

    @JsonProperty
    public short type;

    /**
     * Runtime-only image that Jackson neither reads nor writes.
     */
    @JsonIgnore
    public Bitmap bitmap;

    public CanvasBg(float blurStrength) {
        this(TYPE_BLUR, blurStrength, 0);
    }

    /**
     * Overload resolution matters here: new CanvasBg(5) chooses this int constructor, not the
     * float one, so pass 5f to get a blur background.
     */
    public CanvasBg(int color) {
        this(TYPE_COLOR, -1, color);
    }

    public CanvasBg(short type) {
        this(type, -1, 0);
    }

    public CanvasBg(short type, float blurStrength, int color) {
        this.type = type;
        this.blurStrength = blurStrength;
        this.color = color;
    }
}
