/*
 * One-input filter running the "tjh_pq_color_invert" shader, with no extra uniforms.
 */
package com.prilaren.indieb.stellar;

public class InvertFilter extends StellarBaseFilter {

    public InvertFilter() {
        super(1);
        loadShaders("stellar_default_vs", "tjh_pq_color_invert");
    }
}
