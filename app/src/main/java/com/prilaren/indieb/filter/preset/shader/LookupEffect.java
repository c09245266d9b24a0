/*
 * Gives AssetTextureLoader a new LookupTexture together with the lookup image path from the
 * caller.
 */
package com.prilaren.indieb.filter.preset.shader;

import com.prilaren.indieb.filter.core.LookupTexture;
import com.prilaren.indieb.filter.preset.AssetTextureLoader;

public class LookupEffect extends AssetTextureLoader {

    public LookupEffect(String lutPath) {
        super(new LookupTexture(), lutPath);
    }

}
