/*
 * Drives a fragment shader with iTime plus two RGB uniforms, lightColor and darkColor, that cycle
 * through paired palettes. Each setTime call takes the palette entries at the whole seconds on
 * either side of the given time. It blends them with an eased weight from the fractional second,
 * so the colours move one entry per second and wrap after the last one.
 */
package com.prilaren.indieb.blend.effects;

import android.graphics.Color;
import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;

public class ColorShiftFilter extends BaseFilter {

    /**
     * Entries at the same index are used together, and indices are taken modulo
     * lightPalette.length, so both arrays must keep the same length.
     */
    private static String[] lightPalette = new String[]{
            "#cca0a5",
            "#b6a0cc",
            "#aab2d1",
            "#aac9ad",
            "#c6c69a",
    };
    private static String[] darkPalette = new String[]{
            "#87031b",
            "#740387",
            "#3431db",
            "#144c13",
            "#5e5a06",
    };
    private int lightColorLocation;
    private int darkColorLocation;
    private int timeLocation;

    public ColorShiftFilter(String fragmentShader) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);
    }

    /**
     * Fills color with red, green and blue from the parsed ARGB int, each scaled to 0..1, and
     * drops alpha; a channel byte of 0x80 gives 128/255 ≈ 0.502.
     */
    private void parseHexColor(float[] color, String value) {
        int c = Color.parseColor(value);
        color[0] = ((c & 0x00ff0000) >> 16) / 255f;
        color[1] = ((c & 0x00ff00) >> 8) / 255f;
        color[2] = (c & 0x000000ff) / 255f;
    }

    private float[] mixColor(float[] color1, float[] color2, float percentage) {
        float r = (float) (color1[0] * (1.0 - percentage) + color2[0] * percentage);
        float g = (float) (color1[1] * (1.0 - percentage) + color2[1] * percentage);
        float b = (float) (color1[2] * (1.0 - percentage) + color2[2] * percentage);
        return new float[]{r, g, b};
    }

    /**
     * Clamps to 0 below edge0 and to 1 above edge1, and otherwise applies 3x²-2x³ to the
     * normalised x; x=0.25 gives 0.0625*2.5 = 0.15625.
     */
    private float smoothstep(float edge0, float edge1, float x) {
        if (x < edge0) {
            return 0;
        }
        if (x > edge1) {
            return 1;
        }
        x = (x - edge0) / (edge1 - edge0);
        return (float) (x * x * (3.0 - 2.0 * x));
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        lightColorLocation = GLES20.glGetUniformLocation(program, "lightColor");
        darkColorLocation = GLES20.glGetUniformLocation(program, "darkColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(0f);
    }

    @Override
    public void setTime(float time) {
        setFloat(timeLocation, time);

        // blend between the palette entries around the current second
        int prevIdx = (int) Math.floor(time) % lightPalette.length;
        // For time 2.3, prevIdx is 2 and nextIdx is 3; at 4.5, nextIdx wraps to 0; at a whole
        // second both indices match, so no blend shows.
        int nextIdx = (int) Math.ceil(time) % lightPalette.length;
        float[] prevColor1 = new float[3];
        float[] nextColor1 = new float[3];
        float[] prevColor2 = new float[3];
        float[] nextColor2 = new float[3];
        parseHexColor(prevColor1, lightPalette[prevIdx]);
        parseHexColor(nextColor1, lightPalette[nextIdx]);
        parseHexColor(prevColor2, darkPalette[prevIdx]);
        parseHexColor(nextColor2, darkPalette[nextIdx]);
        int mod = 1000;
        // The fraction comes from whole milliseconds: time 2.3 gives 2300 % 1000 = 300, so x=0.3
        // and the eased weight is 0.09*(3-0.6) = 0.216, or 21.6% toward the next entry.
        float percentage = smoothstep(0, 1, (long) (time * 1000) % mod / ((float) mod));
        float[] lightColor = mixColor(prevColor1, nextColor1, percentage);
        float[] darkColor = mixColor(prevColor2, nextColor2, percentage);
        setFloatVec3(lightColorLocation, lightColor);
        setFloatVec3(darkColorLocation, darkColor);
    }
}
