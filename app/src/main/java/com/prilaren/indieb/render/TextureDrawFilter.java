package com.prilaren.indieb.render;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture into the bound target through the given texture coordinates.
 */
public class TextureDrawFilter extends QuadProgram {
    static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    public TextureDrawFilter() {
        super(FRAGMENT);
    }

    public void draw(int texture, float[] matrix, float[] texMatrix, FloatBuffer texCoords) {
        drawQuad(texture, false, matrix, texMatrix, texCoords);
    }
}
