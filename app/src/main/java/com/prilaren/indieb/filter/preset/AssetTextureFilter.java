/*
 * Wraps a dual-input filter so the upstream image goes to slot 0 and the asset texture to slot 1.
 */
package com.prilaren.indieb.filter.preset;

public class AssetTextureFilter extends AssetTextureLoader implements GlFilter {
    public AssetTextureFilter(DualInputFilter parent, String assetPath){
        super(parent, assetPath, 0);
    }
}
