/*
 * When the filtered thumbnails are finished, hands them to the panel's background adapter on the
 * main thread, then recycles the scaled bitmap they were made from.
 */
package com.prilaren.indieb.edit.view;

import android.graphics.Bitmap;

import com.prilaren.indieb.gl.drawer.BitmapsListener;
import com.prilaren.indieb.thread.ThreadManager;

import java.util.List;

class ThumbnailResultHandler implements BitmapsListener {

    final CanvasEditPanel panel;
    final Bitmap bitmap;

    ThumbnailResultHandler(CanvasEditPanel panel, Bitmap bitmap) {
        this.panel = panel;
        this.bitmap = bitmap;
    }

    @Override
    public void onFinish(List<Bitmap> bitmaps) {
        ThreadManager.getInstance().postToMain(() -> {
            if (panel.backgroundAdapter == null) {
                return;
            }
            panel.backgroundAdapter.setBlurBitmaps(bitmaps);
            bitmap.recycle();
        });
    }
}
