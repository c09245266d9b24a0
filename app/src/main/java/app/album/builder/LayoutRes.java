package app.album.builder;

import com.changpeng.instafilter.R;

/**
 * Layouts of the album picker, aliasing the app's R. MediaGridAdapter also uses cameraItem and
 * mediaItem as its two view types, so they name two different layouts.
 */
public final class LayoutRes {

    public static final int activity_photo_list = R.layout.activity_photo_list;
    public static final int activity_preview = R.layout.activity_preview;
    /** The camera tile at the start of a media grid. */
    public static final int cameraItem = R.layout.album_item_camera;
    /** One square thumbnail of a media grid. */
    public static final int mediaItem = R.layout.album_item_media;
    /** One row of the folder list. */
    public static final int folderItem = R.layout.album_item_folder;
    public static final int percentProgressDialog = R.layout.album_dialog_percent_progress;

    private LayoutRes() {
    }
}
