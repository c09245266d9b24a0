package app.album.builder;

import com.changpeng.instafilter.R;

/**
 * Strings of the album picker, aliasing the app's R.
 */
public final class StringRes {

    /** Shared-element transition name, the same in PhotoListActivity and PreviewActivity. */
    public static final int transition_name = R.string.transition_name;
    public static final int no_camera_app = R.string.no_camera_app;
    public static final int create_file_failed = R.string.create_file_failed;
    /** Name of the album that holds every folder's media. */
    public static final int album_all = R.string.album_all;
    public static final int file_not_found = R.string.file_not_found;

    private StringRes() {
    }
}
