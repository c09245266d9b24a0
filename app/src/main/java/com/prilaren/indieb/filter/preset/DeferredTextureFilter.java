/*
 * Decorates a DualInputFilter so it can be chained like a single-input filter while it supplies
 * the other input itself. Nearly every GlFilter call is forwarded to the wrapped filter. Upstream
 * textures and readiness go to slot textureUnit, and the supplied texture goes to the other slot.
 * The supplier runs lazily, in a task queued on the wrapped filter, so it runs during that
 * filter's next useProgram.
 */
package com.prilaren.indieb.filter.preset;

import android.opengl.GLES20;
import android.util.Log;

import core.lang.util.function.ThrowingSupplier;

import com.prilaren.indieb.gl.util.RenderTarget;

public class DeferredTextureFilter extends SingleTextureFilter {

    protected final DualInputFilter filter;
    private int textureId = -1;
    private int textureUnit = 0;
    private ThrowingSupplier<Integer> textureSupplier;

    public DeferredTextureFilter(DualInputFilter filter, ThrowingSupplier<Integer> supplier, int textureIndex) {
        this.filter = filter;
        setTextureSupplier(supplier);
        textureUnit = textureIndex;
        // Superclass constructors queue tasks while filter is still null, so queueRunOnDraw skips
        // them; this loop hands whatever runOnDraw holds to the wrapped filter and empties it.
        for (Runnable runnable : runOnDraw) {
            filter.queueRunOnDraw(runnable);
        }
        runOnDraw.clear();
        uploadTexture();
    }

    protected final void setTextureSupplier(ThrowingSupplier<Integer> supplier) {
        this.textureSupplier = supplier;
    }

    protected final void uploadTexture() {
        queueRunOnDraw(() -> {
            try {
                textureId = textureSupplier.get();
                filter.setInputTexture(getAlternateUnit(), textureId);
            } catch (Exception e) {
                Log.e(tag, "updateCustomTex: ", e);
            }
        });
    }

    @Override
    public void addTarget(GlFilter target, int index) {
        filter.addTarget(target, index);
    }

    @Override
    public void resetInputFlags() {
        filter.resetInputFlags();
    }

    @Override
    public void destroy() {
        // The wrapped filter is destroyed first, then the supplied texture is deleted and
        // textureId reset to -1, so a second destroy deletes nothing.
        filter.destroy();
        deleteTexture();
    }

    private void deleteTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the wrapped filter's first input only, whatever textureUnit is.
        return filter.isFirstReady();
    }

    @Override
    public void drawTo(RenderTarget target) {
        filter.drawTo(target);
    }

    @Override
    public void renderChildren(int textureId) {
        filter.renderChildren(textureId);
    }

    @Override
    public void markInputReady(int index) {
        // The index argument is ignored; upstream readiness always goes to slot textureUnit.
        filter.markInputReady(getTextureUnit());
    }

    @Override
    public void renderFrame() {
        filter.renderFrame();
    }

    @Override
    public void drawFrame() {
        filter.drawFrame();
    }

    @Override
    public void setInputTexture(int index, int textureId) {
        filter.setInputTexture(getTextureUnit(), textureId);

    }

    @Override
    public void onSizeChanged(int width, int height) {
        filter.onSizeChanged(width, height);
    }

    @Override
    public void queueRunOnDraw(Runnable runnable) {
        if (filter != null) {
            filter.queueRunOnDraw(runnable);
        }
    }

    @Override
    public void clearTargets() {
        filter.clearTargets();
    }

    @Override
    public void ensureInitialized() {
        filter.ensureInitialized();
    }

    /**
     * For example, textureUnit 0 puts the supplied texture in slot 1, and textureUnit 1 puts it in
     * slot 0.
     */
    private int getAlternateUnit() {
        return (textureUnit == 0) ? 1 : 0;
    }

    private int getTextureUnit() {
        return textureUnit;
    }
}
