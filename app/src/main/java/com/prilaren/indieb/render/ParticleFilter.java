/*
 * Draws count textured point sprites with its own program, which is built when the object is
 * created, so construction needs a current GL context. draw optionally clears the target to
 * transparent, sets the texture, matrix, point size and flip uniforms, and feeds positions as two
 * floats per point. Blending is switched on only for the draw call and off again afterwards.
 */
package com.prilaren.indieb.render;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;

import java.nio.FloatBuffer;

/**
 * Draws count point sprites of one texture at the given positions, through a matrix.
 */
public class ParticleFilter {
    private int program = GlCoords.createProgram("attribute vec4 aPosition;\n"
                    + "uniform mat4 uMatrix;\n"
                    + "uniform float uSize;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMatrix * aPosition;\n"
                    + "    gl_PointSize = uSize;\n"
                    + "}\n",
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uFlip;\n"
                    + "void main() {\n"
                    + "    vec2 p = gl_PointCoord;\n"
                    + "    if (uFlip > 0.5) p.y = 1.0 - p.y;\n"
                    + "    gl_FragColor = texture2D(uTexture, p);\n"
                    + "}\n");

    /**
     * positions must hold at least 2 * count floats; size is the sprite edge in pixels.
     */
    public void draw(float size, int texture, FloatBuffer texCoords, FloatBuffer positions, int count, float[] matrix, boolean flip, boolean clear) {
        if (clear) {
            // Transparent black, so untouched areas stay see-through when the result is
            // composited.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSize"), size);
        // A flag greater than 0.5 in the shader mirrors each sprite vertically through
        // gl_PointCoord.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uFlip"), flip ? 1f : 0f);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        // Rewinds the buffer, because glVertexAttribPointer reads from its current position.
        positions.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per point with an 8-byte stride, so the data is tightly packed; z and w take
        // their defaults of 0 and 1.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE and ONE_MINUS_SRC_ALPHA expect the sprite texture's colours to be premultiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(position);
    }

    /**
     * The guard makes a second call a no-op once program is 0.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
