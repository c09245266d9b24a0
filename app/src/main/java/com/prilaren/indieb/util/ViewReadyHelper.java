/*
 * Registers a view with AlbumManager and reports readiness through a boolean callback. It reports
 * false at once when the view is null or registration returns false, and true whenever
 * AlbumManager runs the supplied action. A null callback is allowed.
 */
package com.prilaren.indieb.util;

import android.view.View;

import app.album.launch.ExposureListener;
import app.album.AlbumManager;

public class ViewReadyHelper {

    public interface ResultCallback {
        void onResult(boolean hasViewReady);
    }

    /**
     * 向AlbumManager注册指定的view，view为空或注册失败时回调false
     *
     * @param view 指定的view
     * @param callback 结果回调
     *
     */
    public static void notifyWhenReady(View view, ResultCallback callback) {
        if (view == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // The listener overrides nothing.
        boolean hasDone = AlbumManager.getInstance().registerView(view,  new ExposureListener() {
        }, () -> {
            if (callback != null) {
                callback.onResult(true);
            }
        });
        if (!hasDone && callback != null) {
            callback.onResult(false);
        }
    }
}
