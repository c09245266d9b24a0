package com.prilaren.indieb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.prilaren.indieb.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling, saving and compositing helpers.
 */
public class BitmapUtil {

    /**
     * Decodes a file sampled by a power of two so it fits within maxW x maxH. Returns null if the
     * file can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxW, maxH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Like decodeBitmap, but also takes a uri such as content://, and never returns null: an image
     * that can't be decoded throws IllegalArgumentException.
     */
    public static Bitmap loadBitmap(String uri, int maxW, int maxH) {
        Bitmap bitmap;
        if (uri.contains("://")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeUri(uri, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxW, maxH);
            options.inJustDecodeBounds = false;
            bitmap = decodeUri(uri, options);
        } else {
            bitmap = decodeBitmap(uri, maxW, maxH);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode image: " + uri);
        }
        return bitmap;
    }

    /**
     * Always a new width x height bitmap, even when src already has that size, so the caller can
     * recycle src.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Reads only the bounds. Returns the longer side, or 0 if the file can't be read.
     */
    public static int readImageMaxSide(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.max(options.outWidth, options.outHeight);
    }

    /**
     * Returns false if the image can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String jpgPath) {
        try (OutputStream out = new FileOutputStream(jpgPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the view at its current size. Returns null before the view has been laid out.
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The overlay is stretched over the whole base, since the watermark view covers the whole
     * preview. Returns a new bitmap and leaves base untouched, or base itself if no copy could be
     * made.
     */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return base;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * An ARGB_8888 copy for texture upload, never the same object as bitmap. Returns null if the
     * copy fails.
     */
    public static Bitmap convertBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Returns null if the asset is missing or can't be decoded.
     */
    public static Bitmap decodeAsset(String assetPath) {
        try (InputStream in = MyApplication.appContext.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeUri(String uri, BitmapFactory.Options options) {
        try (InputStream in = MyApplication.appContext.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The smallest power of two that brings width x height within maxW x maxH.
     */
    private static int sampleSize(int width, int height, int maxW, int maxH) {
        int sample = 1;
        while (width / sample > maxW || height / sample > maxH) {
            sample *= 2;
        }
        return sample;
    }
}
