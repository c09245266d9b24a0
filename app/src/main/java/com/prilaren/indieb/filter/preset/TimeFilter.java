/*
 * A single-input filter whose shader takes an iTime float, set through a queued uniform task.
 */
package com.prilaren.indieb.filter.preset;

public class TimeFilter extends SingleTextureFilter implements GlFilter {

    public TimeFilter(String sharedShader) {
        super(sharedShader);
    }

    public void setTime(float value) {
        setFloat("iTime", value);
    }

}
