/*
 * Callback that receives one bitmap once a frame has been saved.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Bitmap;

public interface FrameSaveListener {
    void onFrameSaved(Bitmap result);
}
