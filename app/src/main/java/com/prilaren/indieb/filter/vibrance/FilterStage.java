package com.prilaren.indieb.filter.vibrance;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;

import java.nio.FloatBuffer;

/**
 * Base of the adjust stages: a slider value (onIntensityChanged / setValue) sets the stage's
 * uniforms, onPreDraw re-sends them before each draw, and onDraw draws into the bound framebuffer.
 */
public abstract class FilterStage extends BaseFilter {

    protected float defaultValue;

    public FilterStage(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Clamps the slider value to min..max.
     */
    protected float range(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public void onIntensityChanged(float intensity) {
    }

    /**
     * Whether the slider sits at its neutral value, so the stage would leave the picture as it is.
     */
    public boolean isAtDefault() {
        return false;
    }

    public void setValue(float value) {
        onIntensityChanged(value);
    }

    public void onPreDraw() {
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onPreDraw();
        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        bindOverlayTexture();
    }

    protected void bindOverlayTexture() {
    }

    public int getOutputWidth() {
        return width;
    }

    public int getOutputHeight() {
        return height;
    }

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    public void setFloatVec4(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, value, 0));
    }

    public void setPoint(final int location, final PointF point) {
        runOnDraw(() -> GLES20.glUniform2f(location, point.x, point.y));
    }
}
