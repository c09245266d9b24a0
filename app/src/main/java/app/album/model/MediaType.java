package app.album.model;

/**
 * 多媒体类型
 */
public enum MediaType {

    /**
     * 仅显示图片
     */
    IMAGE,
    /**
     * 仅显示视频
     */
    VIDEO,
    /**
     * 同时显示图片和视频
     */
    IMAGE_AND_VIDEO
}
