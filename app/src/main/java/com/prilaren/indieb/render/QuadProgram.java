/*
 * Base for single-pass quad filters: a subclass supplies a fragment shader, stores its per-draw
 * values in fields and sends them as uniforms in onDraw. drawQuad binds the input to unit 0, sets
 * both matrices, using identity for a null one, calls onDraw, draws through GlCoords with the
 * default texture coordinates when none are given, then unbinds the input.
 */
package com.prilaren.indieb.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;

import java.nio.FloatBuffer;

/**
 * One shader program drawing a full-screen quad into whatever framebuffer is bound. Attributes
 * aPosition and aTexCoord, matrices uMatrix (position) and uTexMatrix (texture coordinates).
 */
public abstract class QuadProgram {
    /**
     * Texture coordinates pass through uTexMatrix, so a caller can crop, flip or transform the
     * sampling without changing the buffers.
     */
    static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * 0 once release has run.
     */
    protected int program;

    protected QuadProgram(String fragment) {
        this(VERTEX, fragment);
    }

    protected QuadProgram(String vertex, String fragment) {
        // Compiles on the calling thread, which must have a current GL context.
        program = GlCoords.createProgram(vertex, fragment);
    }

    /**
     * Binds tex to unit 0 (sampler uTexture), lets the subclass set its uniforms, then draws.
     */
    protected void drawQuad(int tex, boolean oes, float[] matrix, float[] texMatrix, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, tex);
        // The sampler is always told to use unit 0, matching the bind above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix == null ? GlCoords.IDENTITY_MATRIX : matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix == null ? GlCoords.IDENTITY_MATRIX : texMatrix, 0);
        // After the standard uniforms and before the draw, so subclass uniforms and extra texture
        // units are in place when the quad is drawn.
        onDraw();
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // GlCoords.TEXTURE_BUFFER is used when texCoords is null.
        GlCoords.drawQuad(position, texCoord, texCoords == null ? GlCoords.TEXTURE_BUFFER : texCoords);
        // Acts on the active unit, so an onDraw that switches units should switch back to unit 0.
        GLES20.glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Sets extra uniforms; the program is in use.
     */
    protected void onDraw() {
    }

    /**
     * Always binds as GL_TEXTURE_2D and leaves unit as the active unit.
     */
    protected void bindTexture(int unit, int tex, String sampler) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    /**
     * Looks up the location on every call; a name the program lacks gives location -1.
     */
    protected void setFloat(String name, float value) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    /**
     * Guarded so that a repeated release deletes nothing twice.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
