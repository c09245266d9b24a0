package lib.modules.album;

import com.changpeng.instafilter.R;

/**
 * View ids of fragment_photo_grid, aliasing the app's R.
 */
public final class AlbumIds {

    public static final int recycler_view = R.id.recycler_view;
    public static final int empty_image = R.id.empty_image;
    public static final int empty_text = R.id.empty_text;
    public static final int empty_layout = R.id.empty_layout;

    private AlbumIds() {
    }
}
