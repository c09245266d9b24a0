/*
 * Callback interface that hands over a finished list of bitmaps in one call.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Bitmap;

import java.util.List;

public interface BitmapsListener {
    void onFinish(List<Bitmap> bitmaps);
}
