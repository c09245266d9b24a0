/*
 * Callbacks a drawer sends its owner about the GL context and surface lifecycle, playback start,
 * resume and end, seeking, and per-frame position and draw progress.
 */
package com.prilaren.indieb.gl.drawer;

public interface DrawerListener {

    void onContextCreated();

    void onFrameRendered(long position, long duration);

    void onSurfaceCreated();

    void onSurfaceDestroyed();

    void onContextShutdown();

    void onStart();

    void onResume();

    void onDrawn(long position, long duration, long frame, long total);

    void onPositionChanged(long position, long duration);

    void onSeek(long time, long duration);

    void onPrepared();

    void onEnd();
}
