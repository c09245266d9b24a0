/*
 * Adds an iResolution vec2 that follows the filter's size.
 */
package com.prilaren.indieb.filter.preset;

public class TimedResolutionFilter extends TimeFilter implements GlFilter, SingleInputGlFilter {

    protected final float[] resolution = new float[2];

    public TimedResolutionFilter(String sharedShader) {
        super(sharedShader);
    }
    
    public void setResolution(float w, float h) {
        resolution[0] = w;
        resolution[1] = h;
        setVec2("iResolution", resolution);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // For example, onSizeChanged(1080, 1920) sets the viewport and then queues iResolution as
        // (1080, 1920).
        setResolution(width, height);
    }
}
