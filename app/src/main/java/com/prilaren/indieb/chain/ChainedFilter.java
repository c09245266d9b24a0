/*
 * Runs an ordered list of sub-filter shader passes, then draws a full-screen quad with this
 * filter's own program. Each pass renders into its own RenderTarget. The final draw samples the
 * original texture on unit 0 and the last pass's output on unit 1. setupPasses must run before
 * renderEffect, because it fills the uniform locations and the subFilters and frameBuffers arrays
 * that renderEffect reads. release frees the sub-filter programs and targets and sets both arrays
 * to null.
 */
package com.prilaren.indieb.chain;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;

public class ChainedFilter extends PrequelFilter {

    /**
     * One SubFilter per sub-fragment source, in the order given; null before setup and after
     * release.
     */
    private SubFilter[] subFilters;
    /**
     * Created with the same length as subFilters, so passIndex % length equals passIndex and pass
     * i always writes into frameBuffers[i].
     */
    private RenderTarget[] frameBuffers;

    private int positionLoc;
    private int texCoordLoc;
    private int resolutionLoc;
    private int paramsLoc;
    private int[] textureLocs;

    public ChainedFilter(String vs, String fs, String[] subFrags) {
        super(vs, fs, subFrags);
    }

    @Override
    public void release() {
        super.release();

        if (subFilters != null) {
            for (SubFilter f : subFilters) {
                f.release();
            }
            subFilters = null;
        }

        if (frameBuffers != null) {
            for (RenderTarget f : frameBuffers) {
                f.release();
            }
            frameBuffers = null;
        }
    }

    @Override
    public void renderEffect(int texture, int width, int height, float[] params) {

        int inputTexture = texture;
        // Starts as the original texture, so the first pass sees the original in both slots.
        // Example with two sub-filters: pass 0 gets {tex, tex}, pass 1 gets {tex, fb0}, and the
        // final draw samples tex and fb1.
        int transformedTex = texture;

        // Each pass reads the original texture and the previous pass's output.
        int passIndex = 0;
        for (SubFilter f : subFilters) {
            RenderTarget frameBuffer = frameBuffers[passIndex % frameBuffers.length];
            frameBuffer.bind(width, height);
            {
                f.draw(new int[]{inputTexture, transformedTex}, width, height, params);
            }
            frameBuffer.unbind();
            // Taken after unbind, so the next pass, or the final draw, samples what this pass just
            // rendered.
            transformedTex = frameBuffer.getTextureId();

            ++passIndex;
        }

        GLES20.glUseProgram(programId);

        GLES20.glUniform2f(resolutionLoc, width, height);
        GLES20.glUniform1fv(paramsLoc, params.length, params, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE, GL_ZERO writes the source colour over the destination unchanged, so the result
        // matches drawing with blending off.
        GLES20.glBlendFunc(GLES20.GL_ONE,  GLES20.GL_ZERO);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureLocs[0], 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transformedTex);
        GLES20.glUniform1i(textureLocs[1], 1);

        GLES20.glEnableVertexAttribArray(positionLoc);
        // A stride of 8 bytes is two floats per vertex; the four vertices drawn below as a
        // triangle strip cover the quad.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlCoords.VERTEX_BUFFER);

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlCoords.TEXTURE_BUFFER);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Unbinds only from the active unit, which is still GL_TEXTURE1 at this point.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void setupPasses(String[] subFrags) {
       positionLoc = GLES20.glGetAttribLocation(programId, "aPosition");
       texCoordLoc = GLES20.glGetAttribLocation(programId, "aTexCoord");

        resolutionLoc = GLES20.glGetUniformLocation(programId, "iResolution");
        paramsLoc = GLES20.glGetUniformLocation(programId, "uParams");
        textureLocs = new int[2];
        for (int i = 0; i < textureLocs.length; i++) {
            // Index 0 maps to "inputImageTexture" and index 1 to "inputImageTexture2", the same
            // names each SubFilter looks up below.
            String name = "inputImageTexture" + (i == 0 ? "" : String.valueOf(i + 1));
            textureLocs[i] = GLES20.glGetUniformLocation(programId, name);
        }

        if (subFrags != null && subFrags.length > 0) {
            subFilters = new SubFilter[subFrags.length];
            for (int i = 0; i < subFrags.length; i++) {
                // Every sub-pass shares the "prequel_vs" vertex shader with its own fragment
                // source, and its handles are read from its own program, not from programId.
                SubFilter subFilter = new SubFilter("prequel_vs", subFrags[i]);
                subFilter.positionHandle = GLES20.glGetAttribLocation(subFilter.getProgram(), "aPosition");
                subFilter.texCoordHandle = GLES20.glGetAttribLocation(subFilter.getProgram(), "aTexCoord");
                subFilter.resolutionHandle = GLES20.glGetUniformLocation(subFilter.getProgram(), "iResolution");
                subFilter.paramsHandle = GLES20.glGetUniformLocation(subFilter.getProgram(), "uParams");

                subFilter.textureLocations = new int[2];
                subFilter.textureLocations[0] = GLES20.glGetUniformLocation(subFilter.getProgram(), "inputImageTexture");
                subFilter.textureLocations[1] = GLES20.glGetUniformLocation(subFilter.getProgram(), "inputImageTexture2");

                subFilters[i] = subFilter;
            }

            frameBuffers = new RenderTarget[subFrags.length];
            for (int i = 0; i < subFrags.length; i++) {
                frameBuffers[i] = new RenderTarget();
            }
        }
    }
}
