package com.prilaren.indieb.gles.base;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * A worker thread whose EGL context shares textures with the given one, so textures can be loaded
 * off the render thread. Posted work runs with a small offscreen surface current.
 */
public class EglCore {
    private HandlerThread thread;
    private Handler handler;
    private com.prilaren.indieb.egl.core.EglCore core;
    private EGLSurface surface;

    public EglCore(EGLContext shareWith) {
        thread = new HandlerThread("SharedGlThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            try {
                core = new com.prilaren.indieb.egl.core.EglCore(shareWith, 0);
                surface = core.createOffscreenSurface(1, 1);
                core.makeCurrent(surface);
            } catch (Exception e) {
                Log.e("EglCore", "shared context failed", e);
            }
        });
    }

    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Queued work still runs; the context goes after it and the thread quits.
     */
    public void release() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            if (core != null) {
                core.releaseSurface(surface);
                core.release();
                core = null;
            }
        });
        thread.quitSafely();
        handler = null;
        thread = null;
    }
}
