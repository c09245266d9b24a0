/*
 * Reads bitmaps from the app's assets and fetches shader source through EncryptShaderUtil; the two
 * static helpers share no state.
 */
package com.prilaren.indieb.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import com.prilaren.utils.EncryptShaderUtil;

public class AssetImageLoader {
    public static Bitmap loadBitmap(Context context, String path) {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = assets.open(path)) {
            // Any failure, including a missing asset or undecodable data, yields null instead of
            // throwing.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Errors and return values come straight from EncryptShaderUtil.
     */
    public static String loadShaderString(String shaderPath) {
       return EncryptShaderUtil.instance.getShaderStringFromAsset(shaderPath);
    }
}
