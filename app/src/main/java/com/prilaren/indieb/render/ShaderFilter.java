/*
 * Adds per-pixel noise to rgb, scaled by amount and clamped to [0, 1]. The noise is a hash of the
 * texture coordinate plus uSeed, in the range -0.5 to 0.5. When animation is on, each draw
 * advances the seed, so the pattern changes between frames.
 */
package com.prilaren.indieb.render;

import java.nio.FloatBuffer;

/**
 * Film grain over the picture; params[0] is the grain amount. With useProgram the grain moves
 * from frame to frame, otherwise it stays still.
 */
public class ShaderFilter extends QuadProgram {
    private boolean animated;
    private float amount;
    private float seed;

    public ShaderFilter() {
        super("precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform float uAmount;\n"
                + "uniform float uSeed;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
                + "    float n = fract(sin(dot(vTexCoord + uSeed, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
                + "    gl_FragColor = vec4(clamp(c.rgb + n * uAmount, 0.0, 1.0), c.a);\n"
                + "}\n");
    }

    public void setUseProgram(boolean useProgram) {
        animated = useProgram;
    }

    public void draw(int texture, FloatBuffer vertices, FloatBuffer texCoords, float[] params) {
        // A null or empty params array gives amount 0, which makes the noise term vanish and
        // leaves the picture unchanged.
        amount = params != null && params.length > 0 ? params[0] : 0f;
        if (animated) {
            // Worked sequence: 0, 0.137, 0.274, ... up to 0.959, then the next step, 1.096, wraps
            // to 0.096.
            seed = (seed + 0.137f) % 1f;
        }
        // A null texCoords falls back to the default quad coordinates in drawQuad.
        drawQuad(texture, false, null, null, texCoords);
    }

    @Override
    protected void onDraw() {
        setFloat("uAmount", amount);
        setFloat("uSeed", seed);
    }
}
