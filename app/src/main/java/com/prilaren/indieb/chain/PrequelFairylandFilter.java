/*
 * Builds its program in the constructor, so construction, draw and release need a current GL
 * context. setParams only fills a local array, which draw uploads on every call; the shader clamps
 * both values to 0..1. draw binds the picture and the two LUTs to texture units 0 to 2, renders a
 * full quad into the target at the given size, then unbinds them and switches back to program 0.
 */
package com.prilaren.indieb.chain;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;

/**
 * The template LUT pass: looks the picture up in the primary and the secondary 512x512 LUT and
 * mixes the two by the params. params[0] is the strength of the result over the picture and
 * params[1] the share of the secondary LUT (0 = primary only); a missing entry counts as 0.
 * draw renders into the filter's own target and returns its texture.
 */
public class PrequelFairylandFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTexCoord;\n" +
            "}";

    /**
     * The LUT is read as an 8x8 grid of 64x64 tiles: blue picks two neighbouring tiles, red and
     * green pick the spot in each, and the two are mixed by blue's fraction. For blue 0.5, blue*63
     * = 31.5, so tiles 31 (row 3, column 7) and 32 (row 4, column 0) are mixed half and half.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform float uParams[2];\n" +
            "vec3 lookup(sampler2D lut, vec3 c)\n" +
            "{\n" +
            "    float blue = c.b * 63.0;\n" +
            "    vec2 q1 = vec2(0.0, floor(floor(blue) / 8.0));\n" +
            "    q1.x = floor(blue) - q1.y * 8.0;\n" +
            "    vec2 q2 = vec2(0.0, floor(ceil(blue) / 8.0));\n" +
            "    q2.x = ceil(blue) - q2.y * 8.0;\n" +
            "    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n" +
            "    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n" +
            "    return mix(texture2D(lut, t1), texture2D(lut, t2), fract(blue)).rgb;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 primary = lookup(inputImageTexture2, color.rgb);\n" +
            "    vec3 secondary = lookup(inputImageTexture3, color.rgb);\n" +
            "    vec3 graded = mix(primary, secondary, clamp(uParams[1], 0.0, 1.0));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, graded, clamp(uParams[0], 0.0, 1.0)), color.a);\n" +
            "}";

    private final int programId;
    private final int positionLoc;
    private final int texCoordLoc;
    private final int paramsLoc;
    private final int[] textureLocs = new int[3];
    private final float[] params = new float[2];
    private final RenderTarget target = new RenderTarget();

    public PrequelFairylandFilter() {
        programId = GlCoords.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLoc = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(programId, "aTexCoord");
        paramsLoc = GLES20.glGetUniformLocation(programId, "uParams");
        for (int i = 0; i < textureLocs.length; i++) {
            // Unit 0 goes to inputImageTexture and units 1 and 2 to inputImageTexture2 and
            // inputImageTexture3, matching the order of the textures array in draw.
            String name = "inputImageTexture" + (i == 0 ? "" : String.valueOf(i + 1));
            textureLocs[i] = GLES20.glGetUniformLocation(programId, name);
        }
    }

    /**
     * Copies up to two values; null leaves the current ones.
     */
    public void setParams(float[] values) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            // For example, {0.8} gives strength 0.8 and secondary share 0; values beyond the
            // second are ignored.
            params[i] = i < values.length ? values[i] : 0f;
        }
    }

    /**
     * Without a primary LUT (-1) the texture comes back unchanged; a missing secondary LUT falls
     * back to the primary one.
     */
    public int draw(int texture, int lut, int lut2, int width, int height) {
        if (lut == -1) {
            return texture;
        }
        // With the primary in both slots params[1] has no effect, since mixing a lookup with
        // itself gives the same colour.
        if (lut2 == -1) {
            lut2 = lut;
        }
        target.bind(width, height);
        // The viewport is set to the target size so the quad covers the whole target; it is not
        // restored afterwards, so callers set their own before drawing elsewhere.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programId);
        GLES20.glUniform1fv(paramsLoc, params.length, params, 0);

        int[] textures = {texture, lut, lut2};
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(textureLocs[i], i);
        }

        GlCoords.drawQuad(positionLoc, texCoordLoc, GlCoords.TEXTURE_BUFFER);

        // Units are cleared from 2 down to 0, leaving unit 0 active on return.
        for (int i = textures.length - 1; i >= 0; i--) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glUseProgram(0);
        target.unbind();
        return target.getTextureId();
    }

    /**
     * Deletes the program and the target's resources; the filter cannot be drawn afterwards.
     */
    public void release() {
        GLES20.glDeleteProgram(programId);
        target.release();
    }
}
