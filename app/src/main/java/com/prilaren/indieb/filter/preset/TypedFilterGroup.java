/*
 * A FilterGroup with a type parameter and no members of its own.
 */
package com.prilaren.indieb.filter.preset;

public class TypedFilterGroup<T extends GlFilter> extends FilterGroup implements GlFilter {
}
