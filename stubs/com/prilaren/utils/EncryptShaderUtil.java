package com.prilaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.prilaren.indieb.util.AssetReader;
import com.prilaren.indieb.util.BitmapUtil;

import java.io.File;

/**
 * Stand-in for the maker's resource library (outside code), which decodes the app's encoded
 * shaders, images and effect videos. It decodes nothing: it reads shader text, images and sizes
 * from the files and assets as they stand, and leaves downloaded files as they are.
 */
public class EncryptShaderUtil {

    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    /** Leaves the file as it is; false when there is no such file. */
    public boolean decryptFile(String path) {
        return new File(path).isFile();
    }

    public String getShaderStringFromAsset(String assetPath) {
        return AssetReader.readAssetText(assetPath);
    }

    public Bitmap getImageFromAsset(String assetPath) {
        return BitmapUtil.decodeAsset(assetPath);
    }

    public Bitmap getImageFromFullPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the image at no less than the given size, subsampled by powers of two. */
    public Bitmap getImageFromFullPath(String path, int width, int height) {
        Size size = getImageSizeFromFullPath(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && size.getWidth() / (options.inSampleSize * 2) >= width
                && size.getHeight() / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public Size getImageSizeFromFullPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }
}
