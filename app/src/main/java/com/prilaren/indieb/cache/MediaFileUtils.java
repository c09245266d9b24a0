/*
 * Builds file paths for saved media and temporary images, tells the system media scanner about
 * saved files, and turns files into FileProvider content uris. Saved photos and videos go to a
 * DCIM subfolder of external storage, and temporary images go to folders in the app's files
 * directory. Each path helper creates its folder before returning a name built from timestamp(),
 * except the fixed network temp name.
 */
package com.prilaren.indieb.cache;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.prilaren.indieb.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MediaFileUtils {

    /**
     * All paths are fixed when the class loads, so MyApplication.appContext must already be set
     * the first time any member is used.
     */
    private static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    private static final String dcimDir = externalDir + File.separator + "DCIM" + File.separator + "Efiko";
    private static final String efikoDir = externalDir + File.separator + "Efiko";
    private static final String filesDir = MyApplication.appContext.getFilesDir().getPath();
    private static final String tempDir = filesDir + File.separator + "temp";
    private static final String tempNetDir = filesDir + File.separator + "temp1";

    /**
     * 清空temp文件夹下所有文件
     */
    public static void clearTempDir() {

        File dir = new File(tempDir);
        if (!dir.exists()) return;

        // Only direct children are removed. File.delete fails on a subfolder that still has
        // content, and that result is ignored.
        for (String filename : dir.list()) {
            File file = new File(dir, filename);
            if (file.exists()) {

                file.delete();
            }
        }
    }

    public static String newVideoPath() {
        File dir = new File(dcimDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dcimDir + File.separator + timestamp() + ".mp4";
    }

    public static String newImagePath() {
        File dir = new File(dcimDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dcimDir + File.separator + timestamp() + ".jpg";
    }

    /**
     * Gives 17 digits down to the millisecond, in the device's default time zone. Two calls within
     * one millisecond return the same name, so the later file replaces the earlier one.
     */
    public static String timestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(Calendar.getInstance().getTime());
    }

    public static String newTempImagePath() {
        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return tempDir + File.separator + timestamp() + ".jpg";
    }

    /**
     * The name is always temp_net.jpg, so every call returns the same path and each new image
     * replaces the previous one.
     */
    public static String tempNetImagePath() {
        File dir = new File(tempNetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return tempNetDir + File.separator + "temp_net" + ".jpg";
    }

    /**
     * 保存文件通知到系统相册
     */
    public static void scanMediaFile(Context context, String path) {
        // When the scan completes, the uri it returns is broadcast again with the scan-file
        // action, using the caller's context.
        MediaScannerConnection.scanFile(context, new String[] {path}, null, (p, uri) -> {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        });

    }

    /**
     * Scans the file for the system gallery, then runs onDone on the scanner's thread.
     */
    public static void scanMediaFile(Context context, String path, Runnable onDone) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, (p, uri) -> onDone.run());
    }

    /**
     * The content uri through which another app (the camera) writes the file, from the manifest's
     * FileProvider; null for no file.
     */
    public static Uri getUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        // The authority must match the provider declared in the manifest, and the file must lie
        // under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
