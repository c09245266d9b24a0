/*
 * Turns filter references into group indices through indexOf.
 */
package com.prilaren.indieb.filter.preset;

public final class FilterGroupUtil {

    public static void applyRenderOrder(FilterGroupApi group, GlFilter... filters) {
        // A null or empty list leaves the current render order unchanged, unlike a direct call to
        // setRenderIndices.
        if (filters != null && filters.length > 0) {
            int count = filters.length;
            int[] indices = new int[count];
            for (int i = 0; i < count; i++) {
                indices[i] = group.indexOf(filters[i]);
            }
            group.setRenderIndices(indices);
        }
    }

    public static void applyActiveFilter(FilterGroupApi group, GlFilter filter) {
        if (filter != null) {
            // A filter that is not in the group gives index -1.
            group.setActiveIndex(group.indexOf(filter));
        }
    }
}
