/*
 * Warps the frame by an effect texture: the shader centres the effect's red and green on 0.5 and
 * moves the frame's lookup by that times uAmount, clamped to 0..1. Each draw call stores the
 * effect texture and advances a frame counter. onDraw then binds the effect to unit 1 and sets
 * uAmount from intensity and a sine of the counter, so the warp swings back and forth every speed
 * frames.
 */
package com.prilaren.indieb.filter.core.warp;

import android.opengl.GLES20;

import com.prilaren.indieb.render.QuadProgram;

import java.nio.FloatBuffer;

/**
 * Warps the picture by the effect frame: the effect's red and green move the picture's texture
 * coordinates, by intensity, in a swing that repeats every speed frames.
 */
public class WarpFilter extends QuadProgram {
    /**
     * Stays 0 until setIntensity is called, and 0 makes uAmount 0, so the frame is not moved.
     */
    private float intensity;
    private float speed = 24f;
    /**
     * Counts draw calls; only its position within a cycle of speed frames affects the swing.
     */
    private int frame;
    private int effectTexture;

    public WarpFilter() {
        super("precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform sampler2D uEffect;\n"
                + "uniform float uAmount;\n"
                + "void main() {\n"
                + "    vec2 shift = (texture2D(uEffect, vTexCoord).rg - 0.5) * uAmount;\n"
                + "    gl_FragColor = texture2D(uTexture, clamp(vTexCoord + shift, 0.0, 1.0));\n"
                + "}\n");
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void draw(int texture, int effectTexture, FloatBuffer vertices, FloatBuffer texCoords) {
        // Stored before drawQuad so that onDraw can bind this frame's effect texture.
        this.effectTexture = effectTexture;
        frame++;
        drawQuad(texture, false, null, null, texCoords);
    }

    @Override
    protected void onDraw() {
        bindTexture(1, effectTexture, "uEffect");
        // Makes unit 0 active again so that later texture binds go to unit 0 rather than to the
        // effect's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // A speed of 0 or less acts as 1, which gives the sine of whole turns and so no warp. With
        // speed 24, frame 6 gives sin(pi/2) = 1, so uAmount reaches 0.1 * intensity.
        float swing = (float) Math.sin(2 * Math.PI * frame / Math.max(1f, speed));
        setFloat("uAmount", 0.1f * intensity * swing);
    }
}
