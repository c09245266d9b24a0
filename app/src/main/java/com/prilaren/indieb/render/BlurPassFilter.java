/*
 * Blurs a texture in two passes of the same five-tap shader, first along x into one target, then
 * along y into a second, and returns the second target's texture. draw stores the step for each
 * pass in fields, and onDraw, called by drawQuad once the program is in use, sends it as uStep.
 */
package com.prilaren.indieb.render;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.RenderTarget;

/**
 * Two-pass Gaussian blur into targets of its own; the level widens the kernel. The framebuffer
 * bound before a draw is bound again after it.
 */
public class BlurPassFilter extends QuadProgram {
    private final RenderTarget horizontal = new RenderTarget();
    private final RenderTarget vertical = new RenderTarget();
    /**
     * Kernel width factor; radius is this times 8, so the default gives 4.8.
     */
    private float blurLevel = 0.6f;
    private float stepX;
    private float stepY;

    public BlurPassFilter() {
        super("precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform vec2 uStep;\n"
                + "void main() {\n"
                + "    vec4 sum = texture2D(uTexture, vTexCoord) * 0.2270270270;\n"
                + "    sum += texture2D(uTexture, vTexCoord + uStep * 1.3846153846) * 0.3162162162;\n"
                + "    sum += texture2D(uTexture, vTexCoord - uStep * 1.3846153846) * 0.3162162162;\n"
                + "    sum += texture2D(uTexture, vTexCoord + uStep * 3.2307692308) * 0.0702702703;\n"
                + "    sum += texture2D(uTexture, vTexCoord - uStep * 3.2307692308) * 0.0702702703;\n"
                + "    gl_FragColor = sum;\n"
                + "}\n");
    }

    public void setBlurLevel(float level) {
        blurLevel = level;
    }

    public int draw(int texture, int width, int height) {
        // Worked example: level 0.6 on a 1080-wide texture gives radius 4.8 and stepX 4.8 / 1080,
        // about 0.0044 texture units.
        float radius = blurLevel * 8f;
        horizontal.bind(width, height);
        // Set once; both passes draw at the same size.
        GLES20.glViewport(0, 0, width, height);
        // Math.max keeps a width of 0 from dividing by zero.
        stepX = radius / Math.max(1, width);
        stepY = 0f;
        drawQuad(texture, false, null, null, null);
        horizontal.unbind();
        vertical.bind(width, height);
        stepX = 0f;
        stepY = radius / Math.max(1, height);
        // Reads the first pass's output, which is why the two passes need separate targets.
        drawQuad(horizontal.getTextureId(), false, null, null, null);
        vertical.unbind();
        // The texture belongs to this filter and is overwritten by the next draw and freed by
        // release.
        return vertical.getTextureId();
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), stepX, stepY);
    }

    @Override
    public void release() {
        super.release();
        horizontal.release();
        vertical.release();
    }
}
