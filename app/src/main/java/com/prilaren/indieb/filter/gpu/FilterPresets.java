/*
 * Holds one global table of effect parameters that KiraEffectFilter and MotionBlurPass read
 * directly, plus switching between presets over that table. resetParams writes fixed defaults to a
 * set of slots, and applyPreset first resets and then overwrites a subset of them for the chosen
 * mode. Because the array is static and public, every reader sees the last preset applied. Values
 * computed from it elsewhere change only when that code recomputes them.
 */
package com.prilaren.indieb.filter.gpu;

public class FilterPresets {

    /**
     * Slots that resetParams never writes stay at Java's default 0 unless outside code sets them,
     * because resetParams does not clear the array.
     */
    public static float[] params = new float[200]; //预设效果的参数

    /**
     * There are eight labels, so getLabel accepts 0 to 7 and throws ArrayIndexOutOfBoundsException
     * for any other index.
     */
    static private String[] labels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};

    static {
        // Runs once when the class loads, so the defaults are in place before any reader touches
        // params.
        resetParams();
    }

    public static void resetParams() {

        params[1] = 0.5f;
        params[2] = 0.48f;
        params[3] = 1f;
        params[4] = 0.5f;
        params[5] = 0.39f;
        params[6] = 1f;
        params[7] = 0.5f;
        params[8] = 0.5f;
        params[9] = 0.5f;
        params[52] = 0.57f;
        params[53] = 0.4f;
        params[54] = 0f;
        params[55] = 1f;
        params[101] = 0.5f;
        params[102] = 0.75f;
        params[103] =1f;
        params[104] = 0f;
        params[105] = 0.35f;
        params[106] = 0.25f;
        params[107] = 0.45f;
        params[108] = 0.45f;
        params[109] = 0.25f;
        params[110] = 0.5f;
        params[111] = 1f;
        params[112] = 1f;

    }

    public static String getLabel(int i) {
        return labels[i];
    }

    public static void applyPreset(int mode) {
        //先恢复默认参数，再按模式覆盖
        resetParams();
        // Modes 1 to 6 change only slot 1 and slots 105 to 112, and a slot a mode leaves out keeps
        // its default. For example, mode 2 does not touch slot 112, so it stays 1, while mode 1
        // sets it to 0.8. Mode 7 writes the same values resetParams does, and any other mode keeps
        // the defaults alone.
        switch (mode) {
            case 1:
                params[105] = 0.25f;
                params[106] = 0.00f;
                params[107] = 0.45f;
                params[108] = 0.5f;
                // Slot 109 sets the scaled render width in KiraEffectFilter.updateSize: with a 360
                // dp screen, 0.375 gives 360*0.375*4 = 540.
                params[109] = 0.375f;
                params[110] = 0.26f;
                // Slot 111 sets the blur width in updateSize: 360/(1+0.25) = 288 for a 360 dp
                // screen, against 180 with the default of 1.
                params[111] = 0.25f;
                params[112] = 0.8f;
                params[1] = 0.7f;
                break;
            case 2:
                params[105] = 0.30f;
                params[106] = 0.00f;
                params[107] = 0.49f;
                params[108] = 0.5f;
                params[109] = 0.375f;
                params[110] = 0.26f;
                params[111] = 0.50f;
                params[1] = 0.7f;
                break;
            case 3:
                params[105] = 0.35f;
                params[106] = 0.36f;
                params[107] = 0.49f;
                params[108] = 0.5f;
                params[109] = 0.375f;
                params[110] = 0.26f;
                params[111] = 0.25f;
                params[112] = 0.8f;
                params[1] = 0.7f;
                break;
            case 4:
                params[105] = 0.45f;
                params[106] = 0.54f;
                params[107] = 0.42f;
                params[108] = 0.5f;
                params[109] = 0.55f;
                params[1] = 0.7f;
                break;
            case 5:
                params[105] = 0.35f;
                params[106] = 0.15f;
                params[107] = 0.45f;
                params[108] = 0.45f;
                params[109] = 0.55f;
                params[111] = 0.5f;
                params[1] = 0.7f;
                break;
            case 6:
                params[105] = 0.35f;
                params[106] = 0.54f;
                params[107] = 0.44f;
                params[108] = 0.5f;
                params[109] = 0.375f;
                params[1] = 0.6f;
                break;
            case 7:
                params[1] = 0.5f;
                params[2] = 0.48f;
                params[3] = 1f;
                params[4] = 0.5f;
                params[5] = 0.39f;
                params[6] = 1f;
                params[7] = 0.5f;
                params[8] = 0.5f;
                params[9] = 0.5f;
                params[52] = 0.57f;
                params[53] = 0.4f;
                params[54] = 0f;
                params[55] = 1f;
                params[101] = 0.5f;
                params[102] = 0.75f;
                params[103] =1f;
                params[104] = 0f;
                params[105] = 0.35f;
                params[106] = 0.25f;
                params[107] = 0.45f;
                params[108] = 0.45f;
                params[109] = 0.25f;
                params[110] = 0.5f;
                params[111] = 1f;
                params[112] = 1f;
                break;

        }

    }
}
