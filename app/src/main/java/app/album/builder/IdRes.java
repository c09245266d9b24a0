/*
 * Collects the R.id values of the album picker's views as static int constants, grouped by the
 * layout that declares them, so view lookups can name IdRes instead of R.
 */
package app.album.builder;

import com.changpeng.instafilter.R;

/**
 * View ids of the album picker's layouts (photo list, preview, grid items, folder rows and the
 * percent progress dialog), aliasing the app's R.
 */
public final class IdRes {

    // activity_photo_list
    public static final int title_bar = R.id.title_bar;
    /**
     * Views of activity_photo_list; a layout lacking one of these ids makes findViewById return
     * null for it.
     */
    public static final int folder_title = R.id.folder_title;
    public static final int folder_arrow = R.id.folder_arrow;
    public static final int folder_panel = R.id.folder_panel;
    public static final int media_recycler = R.id.media_recycler;
    public static final int video_tab = R.id.video_tab;
    public static final int image_tab = R.id.image_tab;
    public static final int capture_bar = R.id.capture_bar;
    public static final int preview_image = R.id.preview_image;
    public static final int hint_text = R.id.hint_text;
    public static final int action_panel = R.id.action_panel;
    public static final int action_full_duration = R.id.action_full_duration;
    public static final int action_limit_duration = R.id.action_limit_duration;
    public static final int media_pager = R.id.media_pager;

    // LayoutRes.cameraItem and LayoutRes.mediaItem
    public static final int mediaThumbnail = R.id.mediaThumbnail;
    public static final int mediaDuration = R.id.mediaDuration;
    public static final int mediaSelectedMask = R.id.mediaSelectedMask;

    // LayoutRes.folderItem
    public static final int folderCover = R.id.folderCover;
    public static final int folderName = R.id.folderName;
    public static final int folderCount = R.id.folderCount;
    public static final int folderSelectedMark = R.id.folderSelectedMark;

    // LayoutRes.percentProgressDialog
    public static final int progressContainer = R.id.progressContainer;
    public static final int progressPercent = R.id.progressPercent;
    public static final int progressMessage = R.id.progressMessage;

    // activity_preview
    public static final int image_view = R.id.image_view;
    public static final int video_container = R.id.video_container;
    public static final int video_view = R.id.video_view;
    public static final int controls_layout = R.id.controls_layout;
    public static final int seek_bar = R.id.seek_bar;
    public static final int play_button = R.id.play_button;
    public static final int current_time_text = R.id.current_time_text;
    public static final int duration_text = R.id.duration_text;
    public static final int back_button = R.id.back_button;
    public static final int close_button = R.id.close_button;

    /**
     * Private so the class is never instantiated; it is only a holder of constants.
     */
    private IdRes() {
    }
}
