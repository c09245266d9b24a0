/*
 * Callback that receives one bitmap when a snapshot is ready.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void onBitmapReady(Bitmap bitmap);
}
