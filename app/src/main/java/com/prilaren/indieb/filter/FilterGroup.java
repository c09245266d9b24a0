package com.prilaren.indieb.filter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its members in the order added, each into its own target, the output of one being the
 * input of the next. Members follow the group's init, size, time and release.
 */
public class FilterGroup extends BaseFilter {
    protected List<BaseFilter> filters;

    public FilterGroup() {
        this(null);
    }

    public FilterGroup(List<BaseFilter> filters) {
        this.filters = filters != null ? filters : new ArrayList<>();
    }

    public void addFilter(BaseFilter filter) {
        filters.add(filter);
    }

    @Override
    public void onInit() {
        for (BaseFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseFilter filter : filters) {
            filter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (BaseFilter filter : filters) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public void setInputSize(int width, int height) {
        super.setInputSize(width, height);
        for (BaseFilter filter : filters) {
            filter.setInputSize(width, height);
        }
    }

    @Override
    public void setTime(float time) {
        for (BaseFilter filter : filters) {
            filter.setTime(time);
        }
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (BaseFilter filter : filters) {
            textureId = filter.draw(textureId, cubeBuffer, textureBuffer);
        }
        return textureId;
    }
}
