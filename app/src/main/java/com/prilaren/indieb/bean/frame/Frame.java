/*
 * Describes one frame asset read from JSON, plus layout values that exist only at runtime. It maps
 * the asset's file names to local files under the app's files directory and to remote URLs built
 * by FileUrlResolver. A frame counts as a video frame only when frameVideo, with ".zip" removed,
 * names a directory that exists and can be listed. getVideoFrameList then returns every entry of
 * that directory as a path relative to the frame folder.
 */
package com.prilaren.indieb.bean.frame;

import android.text.TextUtils;

import core.net.server.FileUrlResolver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.indieb.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Frame {

    /**
     * These relative folders are not final and are shared by every path and URL helper below, so
     * changing one moves both the local files and the requested URLs.
     */
    public static String FRAME_COVER_DIR = "frame/cover/";
    public static String FRAME_FRAME_DIR = "frame/frame/";

    public String category;
    public String name;
    public String displayName;
    public String thumb;
    public String textureVideo;
    public String frameVideo;// 边框视频
    public List<String> frameList;
    public List<Integer> blendMode;
    public boolean free;
    public boolean newPublish;
    public int height;
    public int width;
    public float x;
    public float y;

    /**
     * Jackson skips the fields marked JsonIgnore, so they hold only runtime state such as layout
     * ratios and offsets.
     */
    @JsonIgnore
    public String parentClass;
    @JsonIgnore
    public int color;
    @JsonIgnore
    public float frameRatio = 1.0f;
    @JsonIgnore
    public float[] matrix = new float[16];
    @JsonIgnore
    public float widthRatio = 1.0f;
    @JsonIgnore
    public float heightRatio = 1.0f;
    @JsonIgnore
    public float translateX = 0f;
    @JsonIgnore
    public float translateY = 0f;

    @JsonIgnore
    public File getFrameFile(String fileName) {
        return new File(MyApplication.appContext.getFilesDir() + "/" + FRAME_FRAME_DIR + "/" + fileName);
    }

    @JsonIgnore
    public File getFrameTextureFile() {
        return new File(MyApplication.appContext.getFilesDir() + "/" + FRAME_FRAME_DIR + "/" + textureVideo);
    }

    @JsonIgnore
    public String getFrameUrl(String fileName) {
        return FileUrlResolver.getInstance().getUrl(true, FRAME_FRAME_DIR + "/" + fileName);
    }

    @JsonIgnore
    public String getThumbPath() {
        return FileUrlResolver.getInstance().getUrl(true, FRAME_COVER_DIR + "/" + thumb);
    }

    // 包含所有文件的相对路径
    @JsonIgnore
    public List<String> getVideoFrameList() {
        // frameVideo must be set. For "fire.zip" this lists the directory "fire" in the frame
        // folder, and each entry comes back with that prefix, e.g. "fire/a.png".
        String[] fileNames = new File(MyApplication.appContext.getFilesDir() + "/" + FRAME_FRAME_DIR + "/" + frameVideo.replace(".zip", "")).list();
        if (fileNames != null) {
            List<String> files = new ArrayList<>();
            for (String fileName : fileNames) {
                files.add(frameVideo.replace(".zip", "") + "/" + fileName);
            }
            return files;
        } else {
            // File.list returns null when the directory is missing or unreadable, and that null is
            // passed on to the caller.
            return null;
        }
    }

    // 是否是视频边框
    @JsonIgnore
    public boolean isVideoFrame() {
        // The emptiness check runs first, so a null or empty frameVideo returns false before
        // replace is called on it.
        return !TextUtils.isEmpty(frameVideo) && getFrameFile(frameVideo.replace(".zip", "")).exists() && getFrameFile(frameVideo.replace(".zip", "")).list() != null;
    }

}
