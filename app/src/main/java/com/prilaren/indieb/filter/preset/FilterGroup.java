/*
 * Runs a list of child filters as one single-input filter. Each frame, the children named in
 * renderIndices get the group's input texture in slot 0 and render, which feeds their own target
 * chains. Then the child at activeIndex draws, either to the bound framebuffer or into a given
 * RenderTarget. With no children or no render order, the group acts as a plain SingleTextureFilter
 * copy of its input. The group owns its children: releasing it destroys them.
 */
package com.prilaren.indieb.filter.preset;

import android.util.Log;

import com.prilaren.indieb.gl.util.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends SingleTextureFilter implements SingleInputGlFilter, FilterGroupApi {

    protected final List<GlFilter> filters = new ArrayList<>();
    private int activeIndex;
    /**
     * Null means no render order, which selects the pass-through path in drawFrame and drawTo.
     */
    private int[] renderIndices;

    @Override
    protected void onRelease() {
        super.onRelease();
        // Children are destroyed along with the group, so a child shared with another owner would
        // be destroyed too.
        for (GlFilter filter : filters) {
            filter.destroy();
        }
        filters.clear();
    }

    @Override
    protected void applyViewport(int newWidth, int newHeight) {
        super.applyViewport(newWidth, newHeight);
        // Keeps each child at the group's size, since a child's drawFrame sets its viewport from
        // its own stored size.
        for (GlFilter filter : filters) {
            filter.onSizeChanged(newWidth, newHeight);
        }
    }

    public void addChild(GlFilter child) {
        filters.add(child);
    }

    @Override
    public void setActiveFilter(GlFilter filter) {
        FilterGroupUtil.applyActiveFilter(this, filter);
    }

    @Override
    public void setActiveIndex(int index) {
        this.activeIndex = index;
    }

    @Override
    public int indexOf(GlFilter filter) {
        if (filter == null) {
            return -1;
        }
        return filters.indexOf(filter);
    }

    @Override
    public void setRenderIndices(int... indices) {
        if (indices == null || indices.length == 0) {
            renderIndices = null;
            return;
        }
        // The array is reused when the lengths match and is always copied, so later changes to the
        // caller's array leave the order alone.
        if (renderIndices == null || renderIndices.length != indices.length) {
            renderIndices = new int[indices.length];
        }
        System.arraycopy(indices, 0, renderIndices, 0, indices.length);
    }

    @Override
    public void setRenderOrder(GlFilter... order) {
        FilterGroupUtil.applyRenderOrder(this, order);
    }

    @Override
    public void drawFrame() {
        if (!filters.isEmpty() && renderIndices != null && renderIndices.length != 0) {
            // Every child's flags are cleared first, so only the inputs marked below count for
            // this frame.
            for (GlFilter filter : filters) {
                filter.resetInputFlags();
            }
            int count = renderIndices.length;
            for (int i = 0; i < count; i++) {
                int filterIndex = renderIndices[i];
                if (filterIndex < filters.size()) {
                    GlFilter filter = filters.get(filterIndex);
                    filter.setInputTexture(0, getInputTexture(0));
                    filter.markInputReady(0);
                    if (filter.isReady()) {
                        filter.renderFrame();
                    }
                }
            }
            if (filters.size() <= 0) {
                Log.e("BaseOneInputFilterGroup", "-------filter size=0");
                return;
            }
            // For example, filters [a, b, c] with render order [0, 2] and activeIndex 2 render a
            // and c, and then c draws the output.
            filters.get(activeIndex).drawFrame();
        } else {
            super.drawFrame();
        }
    }

    @Override
    public void drawTo(RenderTarget target) {
        if (!filters.isEmpty() && renderIndices != null && renderIndices.length != 0) {
            for (GlFilter filter : filters) {
                filter.resetInputFlags();
            }
            int count = renderIndices.length;
            for (int i = 0; i < count; i++) {
                int filterIndex = renderIndices[i];
                if (filterIndex < filters.size()) {
                    GlFilter filter = filters.get(filterIndex);
                    filter.setInputTexture(0, getInputTexture(0));
                    filter.markInputReady(0);
                    if (filter.isReady()) {
                        filter.renderFrame();
                    }
                }
            }
            GlFilter targetFilter = filters.get(activeIndex);
            // The target is bound at the group's own size, not the child's.
            target.bind(width, height);
            targetFilter.drawFrame();
            target.unbind();
        } else {
            super.drawTo(target);
        }
    }
}
