/*
 * Turns image files into OpenGL texture ids: each loader decodes the file through
 * EncryptShaderUtil, may convert the bitmap with BitmapUtil.convertBitmap, uploads it with
 * GlCoords.loadTexture and recycles the bitmaps afterwards. They return -1 when the path is empty,
 * a size bound is rejected, or decoding or conversion yields null. The public entry points differ
 * in path checks, size bounds and whether conversion runs, and releaseTexture deletes an id they
 * returned.
 */
package com.prilaren.indieb.cache;

import android.graphics.Bitmap;

import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.util.BitmapUtil;
import com.prilaren.utils.EncryptShaderUtil;

public class TextureLoader {

    public static void releaseTexture(int id) {
        GlCoords.deleteTexture(id);
    }

    public static int loadTextureId(String path) {
        if (path == null || path.trim().length() == 0) {
            return -1;
        }
        // Zero bounds select the full-size decode and trim false skips conversion, so the decoded
        // bitmap is uploaded as is.
        return decodeTextureId(path, 0, 0, false);
    }

    public static int loadTextureIdScaled(String path, int maxWidth, int maxHeight) {
        if (path == null || path.trim().length() == 0) {
            return -1;
        }
        Bitmap bitmap;
        // Scaling applies only when the product of the bounds is positive; with one zero bound,
        // such as 1080 by 0, the image decodes at full size.
        if (maxWidth * maxHeight > 0) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path,
                    maxWidth, maxHeight);
        } else {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path);
        }
        if (bitmap == null) {
            return -1;
        }
        Bitmap newBitmap = BitmapUtil.convertBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (newBitmap == null) {
            return -1;
        }
        int id = GlCoords.loadTexture(newBitmap);
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }
        return id;
    }

    public static int loadTextureIdSafe(String path) {
        if (path == null) {
            return -1;
        }
        return loadTextureId(path);
    }

    public static int loadTextureIdOptimized(String path, int maxWidth, int maxHeight,
                                             boolean lowEnd) {
        // Non-positive bounds are rejected before the path is looked at, so this loader never
        // decodes at full size.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return -1;
        }
        if (lowEnd) {
            return loadTextureIdScaled(path, maxWidth, maxHeight);
        }
        return decodeTextureId(path, maxWidth, maxHeight, true);
    }

    public static int decodeTextureId(String path, int maxWidth, int maxHeight, boolean trim) {
        // Only an empty path is rejected here, so a path made of spaces reaches the decoder,
        // unlike through loadTextureId.
        if (path == null || path.length() == 0) {
            return -1;
        }
        Bitmap bitmap;
        if (maxWidth * maxHeight > 0) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path, maxWidth, maxHeight);
        } else {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path);
        }
        if (bitmap == null) {
            return -1;
        } else {
            if (trim) {
                Bitmap newBitmap;
                try {
                    newBitmap = BitmapUtil.convertBitmap(bitmap);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    newBitmap = bitmap;
                }
                // keep the original when conversion fell back to it
                if (newBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            }
        }
        if (bitmap == null) {
            return -1;
        }
        int id = GlCoords.loadTexture(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return id;
    }
}
