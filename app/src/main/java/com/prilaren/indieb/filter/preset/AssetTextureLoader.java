/*
 * Gives a DeferredTextureFilter a texture built from an asset image: the bitmap is loaded,
 * uploaded to GL and recycled, all inside a task queued for the next draw.
 */
package com.prilaren.indieb.filter.preset;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class AssetTextureLoader extends DeferredTextureFilter {
    public AssetTextureLoader(DualInputFilter parent, String assetPath) {
        this(parent, assetPath, 0);
    }

    public AssetTextureLoader(DualInputFilter parent, String assetPath, int textureIndex) {
        super(parent, () -> {
            int textureId = -1;
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset(assetPath);
            // A missing or recycled bitmap leaves the result at -1, which deleteTexture treats as
            // no texture to delete.
            if (bitmap != null && !bitmap.isRecycled()) {
                textureId = GlUtils.loadTexture(bitmap);
                bitmap.recycle();
            }
            return textureId;
        }, textureIndex);
    }
}
