package com.prilaren.indieb.chain;

import java.util.Locale;

/**
 * Builds the multi-pass effect for each EffectType as a ChainedFilter. Like every chain pass, its
 * shaders are assets under shader/ (the shared "prequel_vs" vertex shader, then one pass and one
 * main fragment shader named after the type, e.g. vhs_pass_fs and vhs_fs); an asset that is
 * missing leaves its program unbuilt, as any failed shader load does.
 */
public class PrequelFilterFactory {

    public static PrequelFilter create(PrequelFilter.EffectType type) {
        String name = type.name().toLowerCase(Locale.US);
        PrequelFilter filter = new ChainedFilter("prequel_vs", name + "_fs", new String[]{name + "_pass_fs"});
        filter.type = type;
        return filter;
    }
}
