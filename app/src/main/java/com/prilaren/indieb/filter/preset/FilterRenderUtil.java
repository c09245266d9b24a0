/*
 * Static helpers that put a texture on input slot 0 of a single-input filter and draw it, either
 * to the bound framebuffer or into a render target.
 */
package com.prilaren.indieb.filter.preset;

import com.prilaren.indieb.gl.util.RenderTarget;

public final class FilterRenderUtil {

    public static void drawWithTexture(SingleInputGlFilter filter, int textureId) {
        filter.setInputTexture(0, textureId);
        filter.drawFrame();
    }

    /**
     * Returns the texture of the target the filter drew into.
     */
    public static int renderToTarget(SingleInputGlFilter filter, RenderTarget target, int textureId) {
        filter.setInputTexture(0, textureId);
        filter.drawTo(target);
        return target.getTextureId();
    }
}
