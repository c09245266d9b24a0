/*
 * Two-input filter running the "tjh_pq_applymask_fs" shader, with no uniforms beyond the base
 * ones.
 */
package com.prilaren.indieb.stellar;

public class ApplyMaskFilter extends StellarBaseFilter {

    public ApplyMaskFilter() {
        super(2);
        loadShaders("stellar_default_vs", "tjh_pq_applymask_fs");
    }

}
