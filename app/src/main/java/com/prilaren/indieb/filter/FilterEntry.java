package com.prilaren.indieb.filter;

/**
 * A segment filter with what it was made from and the time range it covers.
 */
public class FilterEntry {
    public BaseFilter filter;
    public String name;
    public String path;
    public int index;
    public long start;
    public long end;

    public FilterEntry(BaseFilter filter, String name, String path, int index, long start, long end) {
        this.filter = filter;
        this.name = name;
        this.path = path;
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
