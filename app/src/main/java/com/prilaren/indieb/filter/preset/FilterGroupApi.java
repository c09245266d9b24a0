/*
 * Lets callers pick which children of a group render each frame and which one draws the final
 * output.
 */
package com.prilaren.indieb.filter.preset;

public interface FilterGroupApi<T extends GlFilter> extends GlFilter {
    void setActiveFilter(T filter);

    void setActiveIndex(int index);

    int indexOf(T filter);

    void setRenderIndices(int... indices);

    void setRenderOrder(T... filters);
}
