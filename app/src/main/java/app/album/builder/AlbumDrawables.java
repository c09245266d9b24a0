package app.album.builder;

import com.changpeng.instafilter.R;

/**
 * Drawables of the album picker, aliasing the app's R.
 */
public final class AlbumDrawables {

    /** Camera tile icon of the image grid. */
    public static final int cameraIcon = R.drawable.album_ic_camera;
    /** Camera tile icon of the video grid. */
    public static final int cameraIconLight = R.drawable.album_ic_camera_light;
    /** Folder cover when the folder has nothing of the shown type. */
    public static final int placeholder = R.drawable.album_ic_placeholder;
    public static final int empty_video = R.drawable.album_empty_video;
    public static final int empty_photo = R.drawable.album_empty_photo;

    private AlbumDrawables() {
    }
}
