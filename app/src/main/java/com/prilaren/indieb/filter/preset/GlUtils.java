/*
 * Static helpers for the filters: program creation and texture upload are passed to GlCoords,
 * shaders are read from raw resources through the application context, and packed ARGB ints are
 * unpacked into float colours.
 */
package com.prilaren.indieb.filter.preset;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.util.AssetReader;

/**
 * GL helpers of the preset and adjust filters.
 */
public class GlUtils {

    /**
     * One array shared by every caller. GlFilterBase.setVertexMatrix copies from it and does not
     * keep a reference to it.
     */
    public static final float[] identityMatrix = GlCoords.newIdentityMatrix();

    public static int createProgram(String vertexShader, String fragmentShader) {
        return GlCoords.createProgram(vertexShader, fragmentShader);
    }

    public static int loadTexture(Bitmap bitmap) {
        return GlCoords.loadTexture(bitmap);
    }

    public static int loadTexture(Bitmap bitmap, int existingTextureId, boolean reuse) {
        return GlCoords.loadTexture(bitmap, existingTextureId, reuse);
    }

    public static String readShaderFromRawResource(int rawId) {
        // MyApplication.appContext must be set before the first call, and openRawResource throws
        // Resources.NotFoundException for an unknown id.
        return AssetReader.readStream(MyApplication.appContext.getResources().openRawResource(rawId));
    }

    /**
     * Unpacks an ARGB colour into r, g, b, a in 0..1.
     */
    public static void convertColor(float[] rgbaOut, int argb) {
        // For example, 0x80FF0000 gives r 1, g 0, b 0 and a about 0.502.
        rgbaOut[0] = Color.red(argb) / 255f;
        rgbaOut[1] = Color.green(argb) / 255f;
        rgbaOut[2] = Color.blue(argb) / 255f;
        rgbaOut[3] = Color.alpha(argb) / 255f;
    }
}
