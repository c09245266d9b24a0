package com.prilaren.indieb.render;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Draws a texture into the bound framebuffer over the clear colour, through a position matrix
 * and, when a lookup table is given, its 512x512 colour LUT at the given strength.
 */
public class Renderer extends QuadProgram {
    private final float[] clearColor = {0f, 0f, 0f, 1f};
    private int lutTexture = -1;
    private float lutStrength;

    public Renderer() {
        super("precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform sampler2D uLut;\n"
                + "uniform float uLutStrength;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
                + "    if (uLutStrength > 0.0) {\n"
                + "        float blue = c.b * 63.0;\n"
                + "        vec2 q1 = vec2(0.0, floor(floor(blue) / 8.0));\n"
                + "        q1.x = floor(blue) - q1.y * 8.0;\n"
                + "        vec2 q2 = vec2(0.0, floor(ceil(blue) / 8.0));\n"
                + "        q2.x = ceil(blue) - q2.y * 8.0;\n"
                + "        vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n"
                + "        vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n"
                + "        vec4 n = mix(texture2D(uLut, t1), texture2D(uLut, t2), fract(blue));\n"
                + "        c = mix(c, vec4(n.rgb, c.a), uLutStrength);\n"
                + "    }\n"
                + "    gl_FragColor = c;\n"
                + "}\n");
    }

    /**
     * clear false draws over what the target already holds.
     */
    public void render(float[] texMatrix, float[] mvpMatrix, int texture, int lutTexture, float lutStrength, boolean clear) {
        if (clear) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        this.lutTexture = lutTexture;
        this.lutStrength = lutTexture == -1 ? 0f : lutStrength;
        drawQuad(texture, false, mvpMatrix, texMatrix, null);
    }

    @Override
    protected void onDraw() {
        if (lutTexture != -1) {
            bindTexture(1, lutTexture, "uLut");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        setFloat("uLutStrength", lutStrength);
    }

    public float[] getClearColor() {
        return clearColor.clone();
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /**
     * The canvas background: with useColor 1 the picture lies on color, with 0 on black (the
     * blurred fill covers it).
     */
    public void setParam(int color, float useColor) {
        if (useColor != 0f) {
            setClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        } else {
            setClearColor(0f, 0f, 0f, 1f);
        }
    }
}
