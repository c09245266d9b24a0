package app.album.util;

import android.graphics.BitmapFactory;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;

/**
 * Size and rotation of an image file, read without decoding its pixels.
 */
public final class MediaInfoUtils {

    private MediaInfoUtils() {
    }

    /**
     * The image's size as it is shown: the stored bounds, with width and height swapped when the
     * EXIF orientation turns it by 90 or 270 degrees. A 4000x3000 JPEG tagged "rotate 90" gives
     * 3000x4000. Unreadable or missing files give 0x0, never null.
     */
    public static Size getSize(String path) {
        if (path == null || !new File(path).isFile()) {
            return new Size(0, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, options);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Size(0, 0);
        }
        int width = Math.max(options.outWidth, 0);
        int height = Math.max(options.outHeight, 0);
        if (getOrientation(path) % 180 != 0) {
            return new Size(height, width);
        }
        return new Size(width, height);
    }

    /**
     * The clockwise rotation, in degrees (0, 90, 180 or 270), that the EXIF orientation tag asks
     * for. The mirrored orientations count by their rotation part (transpose 90, transverse 270).
     * 0 when there is no tag or the file cannot be read.
     */
    public static int getOrientation(String path) {
        if (path == null) {
            return 0;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            // IOException for a missing or unreadable file, runtime exceptions for a corrupt one.
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
