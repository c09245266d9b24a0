/*
 * Base class for drawer listeners. It gives empty bodies to the optional DrawerListener callbacks,
 * keeps onSurfaceCreated, onDrawn, onStart and onPrepared abstract, and adds an abstract onError.
 * It neither implements nor redeclares onFrameRendered and onSeek, so concrete subclasses must
 * still supply them.
 */
package com.prilaren.indieb.gl.drawer;

public abstract class DrawerAdapter implements DrawerListener {
    @Override
    public void onContextCreated() {

    }

    @Override
    public abstract void onSurfaceCreated();

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void onContextShutdown() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public abstract void onDrawn(long position, long duration, long frame, long total);

    @Override
    public void onPositionChanged(long position, long duration) {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onPrepared();

    public abstract void onError();

}
