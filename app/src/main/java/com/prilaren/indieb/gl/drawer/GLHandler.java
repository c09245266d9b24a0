/*
 * Owns a dedicated handler thread that holds the EGL context and the current window surface, and
 * runs every GL step there as a message. Callers post integer-coded requests: create the context,
 * release the surface, destroy, rebuild the surface on a new Surface, or draw a frame.
 * handleMessage dispatches these and reports results through GLCallback. Until a real Surface
 * arrives, a surface over a dummy SurfaceTexture keeps the context current. Destroying quits the
 * thread and nulls the handler, after which every request method does nothing.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.prilaren.indieb.egl.core.EglCore;
import com.prilaren.indieb.egl.core.EglWindowSurface;

public class GLHandler implements Handler.Callback {

    private HandlerThread glThread;
    private Handler glHandler;
    private EglCore eglContext;
    private EglWindowSurface eglSurface;
    private SurfaceTexture surfaceTexture; //only a holder for dummy surface
    private Surface surface;
    private GLCallback callback;
    /**
     * First non-null texture given to doHandleFrame. It is reused whenever a frame is requested
     * without a texture, for example right after a surface is rebuilt.
     */
    private SurfaceTexture cachedTexture;

    /**
     * The thread and handler start right away, but no EGL context exists until startGlThread
     * queues the create message.
     */
    public GLHandler() {
        glThread = new HandlerThread("GLHandlerThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper(), this);
    }

    /**
     * Drops every queued message and posted runnable, including pending frame draws and tasks sent
     * through post.
     */
    public void cancelMessages() {
        if (glHandler == null) {
            return;
        }
        glHandler.removeCallbacksAndMessages(null);
    }

    public void startGlThread() {
        if (glHandler == null) {
            return;
        }
        glHandler.sendMessage(glHandler.obtainMessage(0));
    }

    /**
     * The Surface is stored on the caller's thread and read on the GL thread when the queued
     * rebuild message runs, so the latest Surface set by then is the one used.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (glHandler == null) {
            return;
        }
        glHandler.sendMessage(glHandler.obtainMessage(3));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 creates the context, 1 releases the surface and reports it, 2 destroys
        // everything, 3 rebuilds the window surface on the stored Surface, and 4 draws a frame
        // with msg.obj as the texture, which may be null.
        switch (msg.what) {
            case 0:
                doCreateContext();
                break;
            case 1:
                doReleaseGLSurface(true);
                break;
            case 2:
                doDestroyContext();
                break;
            case 3:
                doRecreateGLSurface();
                break;
            case 4:
                doHandleFrame((SurfaceTexture) msg.obj);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    public EglCore getContext() {
        return eglContext;
    }

    public void requestReleaseSurface() {
        if (glHandler == null) {
            return;
        }
        glHandler.sendMessage(glHandler.obtainMessage(1));
    }

    public void requestFrame(SurfaceTexture texture) {
        // Reads the field once into a local, since doDestroyContext nulls glHandler on the GL
        // thread and a second read could see null after the check.
        Handler handler = glHandler;
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(4, texture));
    }

    /**
     * Runnables share the queue with the coded messages, so they run in order with them on the GL
     * thread.
     */
    public void post(Runnable runnable) {
        Handler handler = glHandler;
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * Each step is skipped when its object already exists, so a repeated create only fills in what
     * is missing. A failure in either step returns early, so onContextCreated fires only once both
     * a context and a current surface exist.
     */
    private void doCreateContext() {
        if (eglContext == null) {
            try {
                eglContext = new EglCore(null, 1);
            } catch (Exception e) {
                Log.e("GLHandler", "doCreateContext: create EGLSurface failed");
                e.printStackTrace();
                return;
            }
        }
        if (eglSurface == null) {
            try {
                //临时生成一个surfaceTexture 作为获取上下文的gl surface
                surfaceTexture = new SurfaceTexture(0);
                eglSurface = new EglWindowSurface(eglContext, surfaceTexture);
                eglSurface.makeCurrent();
            } catch (Exception e) {
                Log.e("GLHandler", "doCreateContext: create EGLSurface failed");
                e.printStackTrace();
                return;
            }
        }
        if (callback != null) {
            callback.onContextCreated();
        }
    }

    /**
     * shutDown is true only for the requestReleaseSurface message, so onSurfaceDestroyed is
     * reported when the outside surface goes away, not during a rebuild or a destroy.
     */
    private void doReleaseGLSurface(boolean shutDown) {
        Log.e("GLHandler", "VideoPreviewDrawer doReleaseGLSurface: ====");
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (shutDown && callback != null) {
            callback.onSurfaceDestroyed();
        }
    }

    /**
     * Replaces whatever surface is current, the dummy one or an older window surface, with one
     * built on the stored Surface.
     */
    private void doRecreateGLSurface() {
        doReleaseGLSurface(false);
        try {
            eglSurface = new EglWindowSurface(eglContext, surface, false);
            eglSurface.makeCurrent();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GLHandler", "doRecreateGLSurface: create EGLSurface failed");
            // On failure eglSurface stays null, so frame requests return at once until a later
            // rebuild succeeds.
            doReleaseGLSurface(false);
            return;
        }
        Log.e("GLHandler", "VideoPreviewDrawer doRecreateGLSurface: ====");
        // Redraws the cached texture, so the new surface shows the last frame at once, before
        // onSurfaceCreated is reported.
        doHandleFrame(null);
        if (callback != null) {
            callback.onSurfaceCreated();
        }
    }

    private void doHandleFrame(SurfaceTexture surfaceTexture) {
        // Needs a current surface and some texture, either the one passed in or the cached one.
        if (eglSurface == null || (cachedTexture == null && surfaceTexture == null)) {
            return;
        }
        // Only the first non-null texture is cached; later textures are drawn as passed but never
        // replace the cache.
        if (cachedTexture == null) {
            cachedTexture = surfaceTexture;
        }
        if (surfaceTexture == null) {
            surfaceTexture = cachedTexture;
        }
        try {
            eglSurface.makeCurrent();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (callback == null) {
            return;
        }
        // The callback draws into the current surface, and only then does swapBuffers present the
        // result.
        callback.onFrameAvailable2(surfaceTexture);
        eglSurface.swapBuffers();
    }

    /**
     * Tears down in this order: surface, context, thread. The handler is then nulled so every
     * request method returns early. onContextDestroyed still runs on the GL thread, because
     * quitting only takes effect after this message finishes.
     */
    private void doDestroyContext() {
        doReleaseGLSurface(false);
        if (eglContext != null) {
            eglContext.release();
            eglContext = null;
        }
        if (glThread != null) {
            glThread.quit();
            glThread = null;
        }
        glHandler = null;
        if (callback != null) {
            callback.onContextDestroyed();
        }
    }

    public void setCallback(GLCallback callback) {
        this.callback = callback;
    }

    public void requestDestroy() {
        if (glHandler == null) {
            return;
        }
        glHandler.sendMessage(glHandler.obtainMessage(2));
    }

    /**
     * The handlers above call these callbacks on the GL thread.
     */
    public interface GLCallback {

        void onContextCreated();

        void onFrameAvailable2(SurfaceTexture texture);

        void onContextDestroyed();

        void onSurfaceCreated();

        void onSurfaceDestroyed();

    }

}
