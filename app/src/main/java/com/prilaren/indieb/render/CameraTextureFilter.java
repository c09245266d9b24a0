/*
 * Composites an external OES texture over a 2D base texture in one pass. The overlay is sampled
 * with y flipped, and its colour is added without being multiplied by its alpha, so it is treated
 * as premultiplied. For example, an overlay of (0.5, 0, 0) at alpha 0.5 over blue (0, 0, 1) gives
 * (0.5, 0, 0.5).
 */
package com.prilaren.indieb.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Lays a view drawn into a SurfaceTexture (OES, with alpha) over a 2D picture.
 */
public class CameraTextureFilter extends QuadProgram {
    private int overlay;

    public CameraTextureFilter() {
        super("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform samplerExternalOES uOverlay;\n"
                + "void main() {\n"
                + "    vec4 base = texture2D(uTexture, vTexCoord);\n"
                + "    vec4 over = texture2D(uOverlay, vec2(vTexCoord.x, 1.0 - vTexCoord.y));\n"
                + "    gl_FragColor = vec4(over.rgb + base.rgb * (1.0 - over.a), max(base.a, over.a));\n"
                + "}\n");
    }

    public void draw(int baseTexture, int overlayOesTexture) {
        // Kept for onDraw, which drawQuad calls after binding the base to unit 0.
        overlay = overlayOesTexture;
        drawQuad(baseTexture, false, null, null, null);
    }

    @Override
    protected void onDraw() {
        // The overlay goes on unit 1 because unit 0 already holds the base.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, overlay);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uOverlay"), 1);
        // Switches back to unit 0, because drawQuad's final unbind acts on the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
