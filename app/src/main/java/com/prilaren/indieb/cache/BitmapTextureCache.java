/*
 * Builds one BlendFilter per texture id on first request and returns that same instance on later
 * requests, with every access synchronized on the cache.
 */
package com.prilaren.indieb.cache;

import com.prilaren.indieb.filter.BlendFilter;

import java.util.HashMap;

public class BitmapTextureCache {
    private HashMap<Integer, BlendFilter> textures;

    public BitmapTextureCache() {
        textures = new HashMap<>();
    }

    public synchronized BlendFilter getTexture(int textureId) {
        BlendFilter filter = textures.get(textureId);
        if (filter != null) {
            return filter;
        }
        filter = new BlendFilter(textureId);
        textures.put(textureId, filter);
        return filter;
    }

    public synchronized void trimCache() {

    }

    /**
     * Later getTexture calls build new filters, since the released ones are dropped from the map.
     */
    public synchronized void clear() {
        for (BlendFilter filter : textures.values()) {
            filter.release();
        }
        textures.clear();
    }
}
