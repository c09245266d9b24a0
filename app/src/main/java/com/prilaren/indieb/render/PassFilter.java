/*
 * Adds offset to each colour channel, clamps the result to [0, 1] and keeps alpha. For example, an
 * offset of 0.1 turns 0.95 into 1.0 and 0.2 into 0.3.
 */
package com.prilaren.indieb.render;

/**
 * Copies a texture with its colour shifted by a fixed offset (the pass before the LUT).
 */
public class PassFilter extends QuadProgram {
    private float offset;

    public PassFilter() {
        super("precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform float uOffset;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
                + "    gl_FragColor = vec4(clamp(c.rgb + uOffset, 0.0, 1.0), c.a);\n"
                + "}\n");
    }

    /**
     * Takes effect on the next draw.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void draw(int texture) {
        drawQuad(texture, false, null, null, null);
    }

    @Override
    protected void onDraw() {
        // Called from drawQuad while the program is in use.
        setFloat("uOffset", offset);
    }
}
