/*
 * Holds static theme and dialog style resource ids for the album screens. themeId is assigned in
 * the static block.
 */
package app.album.builder;

import com.changpeng.instafilter.R;

public final class AlbumStyles {


    public static final  int themeId;

    /**
     * Theme of PercentProgressDialog.
     */
    public static final int dialogTheme = R.style.AlbumDialogTheme;

    public AlbumStyles(){
    }

    static {

        themeId = 2131755241;

    }
}
