/*
 * A FilterGroup that starts with no filters and adds two BaseFilter passes built from the given
 * shader pairs, adding the first pair before the second.
 */
package com.prilaren.indieb.blend.effects;

import com.prilaren.indieb.filter.BaseFilter;
import com.prilaren.indieb.filter.FilterGroup;

public class DualFilterGroup extends FilterGroup {
    public DualFilterGroup(String vertexShader1, String fragmentShader1, String vertexShader2, String fragmentShader2) {
        super(null);
        BaseFilter filter1 = new BaseFilter(vertexShader1, fragmentShader1);
        addFilter(filter1);
        BaseFilter filter2 = new BaseFilter(vertexShader2, fragmentShader2);
        addFilter(filter2);
    }
}
