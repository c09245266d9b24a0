package lib.modules.album;

import com.changpeng.instafilter.R;

/**
 * Layouts of the album module, aliasing the app's R.
 */
public final class AlbumLayouts {

    /** One page (video or image) of the picker's pager. */
    public static final int fragment_photo_grid = R.layout.fragment_photo_grid;

    private AlbumLayouts() {
    }
}
