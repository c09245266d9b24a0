/*
 * Kinds of media a file can hold: video, audio, still image, or images mixed with video.
 */
package com.prilaren.indieb.media;

public enum  MediaType {
    /**
     * 视频文件类型
     */
    VIDEO,
    /**
     * 音频文件
     */
    AUDIO,
    /**
     * 图片文件
     */
    IMAGE,
    /**
     * 图片和视频混合
     */
    IMAGE_VIDEO,
}
