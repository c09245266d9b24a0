/*
 * A dual-input filter that keeps the shader's iResolution vec2 equal to its size.
 */
package com.prilaren.indieb.filter.preset;

public abstract class ResolutionFilterBase extends ToggleDualInputFilter implements GlFilter, DualInputFilter {

    protected final float[] resolution = new float[2];

    public ResolutionFilterBase(String sharedShader) {
        super(sharedShader);
    }

    public void setResolution(float w, float h) {
        resolution[0] = w;
        resolution[1] = h;
        // The task is queued with the shared resolution array, so the uniform gets whatever values
        // the array holds at the next draw.
        setVec2("iResolution", resolution);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setResolution(width, height);
    }
}
