/*
 * A GlideUrl whose equality and hash also cover request headers, so two URLs with the same cache
 * key but different headers are unequal. Both equals and hashCode skip User-Agent and treat a null
 * header value like an empty one. This keeps them consistent, since an empty string hashes to 0
 * and null values add nothing.
 */
package com.prilaren.indieb.util;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.util.Map;

/**
 * 当HEAD请求发生变化时能够使缓存失效
 */
public class HeaderAwareGlideUrl extends GlideUrl {
    /**
     * Zero means not yet computed. A sum that happens to be zero is recomputed on each call.
     */
    private int cachedHash;

    public HeaderAwareGlideUrl(String url, Headers headers) {
        super(url, headers);
    }

    /**
     * Two null maps are equal; one null map is not. Sizes must match. Then every key of the first
     * map except User-Agent needs an equal value in the second, and a missing key counts as empty.
     */
    private boolean headersEqual(Map<String, String> oneHeaders, Map<String, String> twoHeaders) {
        if (false == (oneHeaders != null && twoHeaders != null)) {
            return oneHeaders == null && twoHeaders == null;
        }
        if (oneHeaders.size() != twoHeaders.size()) {
            return false;
        }
        for (Map.Entry<String, String> entry : oneHeaders.entrySet()) {
            if (entry.getKey().equals("User-Agent")) {
                // we ignore the User-Agent
                continue;
            }
            String oneValue = entry.getValue() != null ? entry.getValue() : "";
            String otherValue = twoHeaders.get(entry.getKey()) != null ? twoHeaders.get(entry.getKey()) : "";
            if (false == oneValue.equals(otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideUrl) {
            GlideUrl oglideUrl = (GlideUrl) o;
            return this.getCacheKey().equals(((GlideUrl) o).getCacheKey())
                    && headersEqual(getHeaders(), oglideUrl.getHeaders());
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.cachedHash == 0) {
            this.cachedHash = getCacheKey().hashCode();
            if (getHeaders() != null) {
                for (String key : getHeaders().keySet()) {
                    if (!"User-Agent".equals(key) && getHeaders().get(key) != null) {
                        this.cachedHash += getHeaders().get(key).hashCode();
                    }
                }
            }
        }
        return this.cachedHash;
    }
}
