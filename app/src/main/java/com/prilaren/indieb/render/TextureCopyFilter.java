package com.prilaren.indieb.render;

import java.nio.FloatBuffer;

/**
 * Copies an external (OES) texture, such as a decoder or view surface, into the bound target.
 */
public class TextureCopyFilter extends QuadProgram {

    public TextureCopyFilter() {
        super("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform samplerExternalOES uTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                + "}\n");
    }

    public void draw(int oesTexture, float[] matrix, float[] texMatrix, FloatBuffer texCoords) {
        drawQuad(oesTexture, true, matrix, texMatrix, texCoords);
    }
}
