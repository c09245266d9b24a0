/*
 * Draws one full-screen quad with a shader pair loaded by GlFilterBase, binding any number of
 * input textures, an iResolution uniform and a uParams float array on each call. draw switches to
 * the program and lets subclasses set extra uniforms. It then binds the textures and issues a
 * four-vertex triangle strip from the shared GlCoords buffers. Last, it unbinds the texture on the
 * last active unit and the program.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.render.GlFilterBase;

public class QuadShaderFilter extends GlFilterBase {

    protected int positionLocation;
    protected int texCoordLocation;

    private int resolutionLocation;
    private int paramsLocation;

    public QuadShaderFilter() {
        this("prequel_vs.glsl", "prequel_default_fs.glsl");
    }

    public QuadShaderFilter(String vertexPath, String fragmentPath) {
        super(vertexPath, fragmentPath);

        // Locations are read in the constructor, so it must run where a GL context is current.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");

        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        paramsLocation = GLES20.glGetUniformLocation(program, "uParams");
    }

    //纹理id列表，从inputImageTexture开始依次绑定
    public void draw(int[] textures, int outputWidth, int outputHeight, float[] params) {
        GLES20.glUseProgram(program);

        bindExtraUniforms(textures, outputWidth, outputHeight, params);

        GLES20.glUniform2f(resolutionLocation, outputWidth, outputHeight);
        if (params != null && params.length > 0) {
            // uParams receives params.length floats, so the shader's array must be at least that
            // long; null or empty params leave the program's earlier values in place.
            GLES20.glUniform1fv(paramsLocation, params.length, params, 0);
        }

        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Index 0 maps to inputImageTexture on unit 0, index 1 to inputImageTexture2 on unit
            // 1, and index 2 to inputImageTexture3 on unit 2.
            String textureName = i == 0 ? "inputImageTexture" : "inputImageTexture" + (i + 1);
            int unitLocation = GLES20.glGetUniformLocation(program, textureName);
            GLES20.glUniform1i(unitLocation, i);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, GlCoords.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, GlCoords.TEXTURE_BUFFER);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    // hook for subclasses to set extra uniforms before drawing
    protected void bindExtraUniforms(int[] textures, int outputWidth, int outputHeight, float[] params) {
    }

}
