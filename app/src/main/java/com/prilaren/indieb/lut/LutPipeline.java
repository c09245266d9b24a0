/*
 * Loads a fragment shader from assets by name, links it with a pass-through vertex shader, and
 * runs it over the full quad with three bound textures and one float. The result lands in the
 * RenderTarget's texture. That texture stays owned by this object and is overwritten by the next
 * draw. release frees the target and the program, after which draw returns its input.
 */
package com.prilaren.indieb.lut;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.util.AssetImageLoader;

/**
 * A layer shader that reads the picture and two LUT images (shader/shader_effect/NAME, samplers
 * inputImageTexture, inputImageTexture2, inputImageTexture3, uniform intensity). It draws into a
 * target of its own and returns its texture; the framebuffer bound before is bound again after.
 */
public class LutPipeline {
    /**
     * Positions are used as clip coordinates unchanged, and only the xy of the texture coordinate
     * is passed on.
     */
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    private int program;
    private final RenderTarget target = new RenderTarget();

    public LutPipeline(String shaderName) {
        String fragment = AssetImageLoader.loadShaderString("shader/shader_effect/" + shaderName);
        // With no shader source, program stays 0, and draw passes its input through.
        if (fragment == null) {
            Log.e("LutPipeline", "no shader " + shaderName);
            return;
        }
        program = GlCoords.createProgram(VERTEX, fragment);
    }

    /**
     * Without a shader the picture passes through unchanged.
     */
    public int draw(int tex, int lutA, int lutB, float strength, int w, int h) {
        if (program == 0) {
            return tex;
        }
        // The target is reallocated whenever w or h differ from the previous draw.
        target.bind(w, h);
        // Set to the target's size. The caller's viewport is not restored, so later drawing
        // elsewhere must set its own.
        GLES20.glViewport(0, 0, w, h);
        GLES20.glUseProgram(program);
        int[] textures = {tex, lutA, lutB};
        String[] samplers = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3"};
        for (int i = 0; i < 3; i++) {
            // Unit i holds texture i, so unit 0 is the picture and units 1 and 2 are the LUTs.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Locations are looked up on every draw. A name the shader lacks gives -1, which
            // glUniform ignores.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "intensity"), strength);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GlCoords.drawQuad(position, coord, GlCoords.TEXTURE_BUFFER);
        // Unit 0 is left active so later binds by other code land on it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        target.unbind();
        return target.getTextureId();
    }

    public void release() {
        target.release();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
