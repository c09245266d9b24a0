/*
 * Animates a two-color tone shader by cross-fading between five paired light and dark palette
 * entries over time. Each setTime call takes the entries at the floor and the ceiling of the time
 * and eases the fractional part with smoothStep. It then blends both pairs and sets the lightColor
 * and darkColor uniforms. The constructor calls setTime(0f), so the uniforms start at entry 0.
 */
package com.prilaren.indieb.filter.preset.duotone;

import android.graphics.Color;

import com.prilaren.indieb.filter.preset.TimeFilter;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;

public class DuoToneFilter extends TimeFilter {

    private final static String[] lightPalette = {"#cca0a5", "#b6a0cc", "#aab2d1", "#aac9ad", "#c6c69a"};
    private final static String[] darkPalette = {"#87031b", "#740387", "#3431db", "#144c13", "#5e5a06"};

    private final float[] lightColor = new float[3];
    private final float[] darkColor = new float[3];

    public DuoToneFilter() {
        super(ShaderAssets.loadMoshShader("duoTone"));
        setTime(0f);
    }

    private void parseHexInto(float[] out, String hex) {
        int color = Color.parseColor(hex);
        // The masks take the red, green and blue bytes out of the packed int and scale them to
        // 0..1. For example, a byte of 0xcc becomes 204 / 255 = 0.8.
        out[0] = ((color & 0xff0000) >> 16) / 255f;
        out[1] = ((color & 0xff00) >> 8) / 255f;
        out[2] = (color & 0xff) / 255f;
    }

    private void blendColors(float[] out, float[] from, float[] to, float w) {
        out[0] = (float) (from[0] * (1.0 - w) + to[0] * w);
        out[1] = (float) (from[1] * (1.0 - w) + to[1] * w);
        out[2] = (float) (from[2] * (1.0 - w) + to[2] * w);
    }

    private float smoothStep(float edge0, float edge1, float x) {
        if (x < edge0) return 0;
        if (x > edge1) return 1;
        float v = (x - edge0) / (edge1 - edge0);
        return (float) (v * v * (3.0 - 2.0 * v));
    }

    @Override
    public void setTime(float time) {
        super.setTime(time);
        // This expects time >= 0, because Java's % keeps the sign and a negative floor would give
        // a negative index. For example, time 4.5 gives from 4 and next 5 % 5 = 0, which wraps to
        // the first entry.
        int from = (int) Math.floor(time);
        int next = (int) Math.ceil(time);

        from = from % lightPalette.length;
        next = next % lightPalette.length;

        float[] lightFrom = new float[3];
        float[] lightNext = new float[3];

        float[] darkFrom = new float[3];
        float[] darkNext = new float[3];

        parseHexInto(lightFrom, lightPalette[from]);
        parseHexInto(lightNext, lightPalette[next]);
        parseHexInto(darkFrom, darkPalette[from]);
        parseHexInto(darkNext, darkPalette[next]);

        // Fractional part of the time drives a smooth cross-fade between adjacent palette entries
        float weight = (((long) (time * 1000)) % 1000) / 1000f;
        // At time 2.25 the raw weight of 0.25 eases to 0.0625 * (3 - 0.5) = 0.15625. A
        // whole-number time gives weight 0 and makes from equal to next, so the exact entry is
        // used.
        weight = smoothStep(0f, 1f, weight);
        blendColors(lightColor, lightFrom, lightNext, weight);
        blendColors(darkColor, darkFrom, darkNext, weight);

        setVec3("lightColor", lightColor);
        setVec3("darkColor", darkColor);
    }

}
