/*
 * Reads text from the app's bundled assets through the application context's AssetManager.
 * readAssetText opens a path and hands the stream to readStream, which drains it line by line and
 * closes it. openAsset returns the raw stream instead.
 */
package com.prilaren.indieb.util;

import android.content.res.AssetManager;

import com.prilaren.indieb.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private AssetReader() {
    }

    /**
     * Fetched when the class loads, so MyApplication.appContext must be set before any member here
     * is first touched.
     */
    private static AssetManager assetManager = MyApplication.appContext.getAssets();

    public static final AssetReader instance = new AssetReader();

    /**
     * Takes ownership of the stream and closes it. Each line gains a trailing newline whatever its
     * original terminator, so "a\r\nb" comes back as "a\nb\n". Bytes are decoded with the platform
     * default charset.
     */
    public static String readStream(InputStream inputStream) {
        if (inputStream == null)
            return null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line = "";
            sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static String readAssetText(String path) {
        AssetManager assets = MyApplication.appContext.getAssets();
        String text = null;
        try {
            InputStream is = assets.open(path);
            text = readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Returns null instead of throwing when the path cannot be opened; the caller must close the
     * stream.
     */
    public InputStream openAsset(String relativePath) {
        try {
            return assetManager.open(relativePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
