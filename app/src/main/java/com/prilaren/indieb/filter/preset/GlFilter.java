/*
 * The node contract for a GL filter graph: filters send output textures to numbered input slots of
 * their targets, render once their inputs are ready, and draw either directly or into a
 * RenderTarget.
 */
package com.prilaren.indieb.filter.preset;

import com.prilaren.indieb.gl.util.RenderTarget;

public interface GlFilter {
    void addTarget(GlFilter child, int inputTexPos);

    void resetInputFlags();

    void destroy();

    boolean isReady();

    void drawTo(RenderTarget renderTarget);

    void renderChildren(int textureId);

    void markInputReady(int inputTexPos);

    void renderFrame();

    void drawFrame();

    void setInputTexture(int inputTexPos, int textureId);

    void onSizeChanged(int width, int height);

    void queueRunOnDraw(Runnable runnable);

    void clearTargets();

    void ensureInitialized();

    void connectTo(GlFilter next);
}
