/*
 * Two-pass structure effect. StructureDiffFilter first renders the input into an offscreen
 * RenderTarget. That target's texture is written into the inherited overlay textureId, so this
 * class's own shader samples it as a second input beside the original image, weighted by the
 * intensity uniform. With caching enabled the first pass runs only when no cached texture exists
 * or setDirty(true) was called; otherwise it runs on every draw. Init, pre-draw, output size and
 * destroy are forwarded to the inner filter, which this class creates and destroys.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.filter.preset.GlUtils;

import java.nio.FloatBuffer;

public class StructureFilter extends BitmapOverlayFilter {


    /**
     * Set through setDirty to force the cached first pass to be redrawn once; onDraw clears it
     * after redrawing.
     */
    private boolean dirty;
    private boolean cacheEnabled;
    private int cachedTextureId = -1;
    private RenderTarget offscreenFramebuffer;
    private StructureDiffFilter structureDiffFilter;
    private float intensity = 1.0f;
    private int intensityLocation;

    public StructureFilter() {
        super(VERTEX_SHADER, GlUtils.readShaderFromRawResource(R.raw.filter_structure_blc_fs));
        // Replaces the field's initial 1.0, so a new filter starts at the value isAtDefault
        // accepts.
        this.intensity = 0.0f;
        structureDiffFilter = new StructureDiffFilter();
        offscreenFramebuffer = new RenderTarget();
        init();
    }


    private void setIntensityValue(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    public void setCacheEnabled(boolean enable) {
        cacheEnabled = enable;
    }


    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{cachedTextureId}, 0);
        cachedTextureId = -1;
        structureDiffFilter.destroy();
        if (offscreenFramebuffer != null) {
            offscreenFramebuffer.release();
        }
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (cacheEnabled) {// 如果允许使用cache
            // When caching, dirty must be set whenever the input image changes, or the earlier
            // structure texture keeps being used.
            if (cachedTextureId == -1 || dirty) {// 如果还没有cache texture，或者需要更新
                // 根据当前的output size 来。
                structureDiffFilter.setHighQuality(false);
                // The target is sized to the output, so the viewport matches it; clearing first
                // keeps earlier contents out of the new result.
                offscreenFramebuffer.bind(getOutputWidth(), getOutputHeight());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
                structureDiffFilter.onDraw(textureId, cubeBuffer, textureBuffer);
                offscreenFramebuffer.unbind();
                // Points the overlay at the freshly rendered texture, the id bindOverlayTexture
                // binds on unit 3.
                this.textureId = cachedTextureId = offscreenFramebuffer.getTextureId();
                dirty = false;
            }
        } else {
            structureDiffFilter.setHighQuality(true);
            offscreenFramebuffer.bind(getOutputWidth(), getOutputHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            structureDiffFilter.onDraw(textureId, cubeBuffer, textureBuffer);
            offscreenFramebuffer.unbind();
            this.textureId = cachedTextureId = offscreenFramebuffer.getTextureId();
        }
        // The second pass draws the original input with the structure texture as its overlay, and
        // the input id is returned.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        return textureId;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        // The inner filter is set up here, right after this program's own uniform lookup.
        structureDiffFilter.onInit();
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        structureDiffFilter.onPreDraw();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        structureDiffFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onIntensityChanged(float intensity) {
        super.onIntensityChanged(intensity);
        // Intensity goes through the base class's range helper with bounds -1.5 and 1.5.
        setIntensityValue(range(intensity, -1.5f, 1.5f));
    }

    public boolean isAtDefault() {
        // The tolerance here is 0.01, wider than the 0.0001 the other filters use.
        return Math.abs(intensity - 0) <= 0.01;
    }

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "   textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

}
