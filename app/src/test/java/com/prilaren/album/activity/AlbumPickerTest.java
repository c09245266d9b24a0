/*
 * Checks the album picker end to end on Robolectric. Before each test a content provider
 * registered under the "media" authority serves a fixed set of media rows. Picker activities are
 * built from intents the way the app starts them. Each test then asserts on the views, adapters,
 * toasts and started intents that result. Started intents are consumed one at a time through the
 * activity's shadow, so each check reads the intent left by the click just before it. The helpers
 * item and editorMedia bind a grid cell without a RecyclerView and read the editor intent a pick
 * leaves behind.
 */
package com.prilaren.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.adapter.MediaGridAdapter;
import app.album.builder.IdRes;
import app.album.launch.AlbumLauncher;
import app.album.model.MediaAlbum;
import app.album.model.MediaItem;
import app.album.util.TimeUtils;
import lib.modules.album.AlbumIds;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.activity.AlbumActivity;
import com.prilaren.indieb.activity.MainActivity;
import com.prilaren.indieb.edit.EditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    /** The device's media store: newest row first, two different folders named Camera. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Returns the same four rows for any query and ignores selection, arguments and order.
         * Each row must hold exactly as many values as the caller's projection has columns, or
         * MatrixCursor.addRow throws, and the values are read in that projection's column order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows run from the highest id down. Two different folders are both named Camera, so
            // the picker can only tell those albums apart by their path.
            cursor.addRow(new Object[]{4, "/sdcard/DCIM/Camera/v.mp4", "video/mp4", 1920, 1080, 5000, 0});
            cursor.addRow(new Object[]{3, "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", 40, 30, 0, 0});
            cursor.addRow(new Object[]{2, "/sdcard/Download/Camera/b.jpg", "image/jpeg", 40, 30, 0, 0});
            cursor.addRow(new Object[]{1, "/sdcard/Pictures/c.jpg", "image/jpeg", 40, 30, 0, 0});
            return cursor;
        }

        /**
         * Returning true marks the provider as ready. The write methods below do nothing, because
         * the picker only queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A device with no photos or videos. */
    public static class EmptyStore extends MediaStoreRows {
        /**
         * The cursor keeps the requested columns but has no rows, so the picker sees a store with
         * no media at all.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
    }

    @Before
    public void mediaStore() {
        // "media" is the MediaStore authority, so the app's MediaStore queries reach
        // MediaStoreRows during every test.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
    }

    @Test
    public void importOpensThePickerOnOneAlbumPerFolderAllFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_import).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        // Building AlbumActivity from the intent the import button started keeps whatever extras
        // MainActivity put on it. The assignment compiles only because AlbumActivity is a
        // PhotoListActivity.
        PhotoListActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();

        List<String> albums = new ArrayList<>();
        for (MediaAlbum album : activity.mediaList) {
            albums.add(album.getName() + " " + album.getPath() + " " + album.getItems().size());
        }
        // Worked: All has no path and holds all 4 rows. DCIM/Camera gets v.mp4 and a.jpg (2),
        // Download/Camera gets b.jpg (1), and Pictures gets c.jpg (1). The albums are listed in
        // the order their folders first appear in the rows.
        assertEquals("[All null 4, Camera /sdcard/DCIM/Camera 2, Camera /sdcard/Download/Camera 1, "
                + "Pictures /sdcard/Pictures 1]", albums.toString());
        assertEquals("All", ((TextView) activity.findViewById(IdRes.folder_title)).getText().toString());
        // These are the adapters' own counts. The video panel reports 2 while the store holds a
        // single video, so a count is not simply the number of media rows of that kind.
        assertEquals(2, activity.videoPanel.getItemCount());
        assertEquals(4, activity.imagePanel.getItemCount());
    }

    /** As ResourceActivity's Use starts it: the picked video or image opens the editor with its tag and position. */
    @Test
    public void choosingAVideoOrAnImageOpensTheEditor() {
        // The tag and pos extras must reach the editor unchanged, and editorMedia checks them
        // after each pick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("tag", "Glitch").putExtra("pos", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();

        // A video pick starts the editor straight from the click, with no delay to wait out.
        item(activity.videoPanel, activity).performClick();
        assertEquals("/sdcard/DCIM/Camera/v.mp4", editorMedia(activity).getPath());

        activity.resetNavigation();
        item(activity.imagePanel, activity).performClick();
        // Advancing the main looper's clock by 300 ms lets the action panel finish sliding in. A
        // translationY of 0 means it sits at its laid-out place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, activity.findViewById(IdRes.action_panel).getTranslationY(), 0f);
        activity.findViewById(IdRes.action_limit_duration).performClick();
        // A further 200 ms of looper time lets the limit-duration action's delayed work run before
        // the editor intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MediaItem image = editorMedia(activity);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", image.getPath());
        assertTrue(image.isImage());
    }

    /**
     * Pops the next started intent, so it must be called once per pick. It fails unless that
     * intent targets EditActivity and carries tag "Glitch" and pos 2; the -1 default shows up if
     * pos is missing.
     */
    private static MediaItem editorMedia(Activity activity) {
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Glitch", edit.getStringExtra("tag"));
        assertEquals(2, edit.getIntExtra("pos", -1));
        return edit.getParcelableExtra("media");
    }

    /** The grid cell of the panel's first item, bound. */
    private static View item(MediaGridAdapter adapter, Activity activity) {
        // The holder is created and bound by hand under a bare FrameLayout, with no RecyclerView
        // laid out. So the returned view carries only the listeners set during create and bind.
        // Position 0's view type picks the layout to inflate.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void longPressPreviewsTheItem() throws InterruptedException {
        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        item(activity.imagePanel, activity).performLongClick();
        // The item's size is read on a worker thread before the preview opens.
        Intent preview = null;
        // Polls at most 100 times with 20 ms sleeps, about 2 s in all. Each pass idles the main
        // looper so the worker's posted result can start the preview. If nothing starts, preview
        // stays null and the next line throws.
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", ((MediaItem) preview.getParcelableExtra("media")).getPath());
    }

    @Test
    public void thePhotoPreviewsBackArrowCloses() throws Exception {
        // A real temporary file, so the preview finds its file and stays open, unlike the
        // missing-file case below.
        File photo = File.createTempFile("photo", ".jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("media", new MediaItem(photo.getPath(), 0, "image/jpeg", 40, 30, 0));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(IdRes.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyStoreShowsTheEmptyState() {
        // This provider is registered under the same authority after mediaStore's. The test relies
        // on this later registration being the one the activity queries.
        Robolectric.buildContentProvider(EmptyStore.class).create("media");
        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(AlbumIds.empty_layout).getVisibility());
        assertEquals("There are no videos in this category.",
                ((TextView) activity.findViewById(AlbumIds.empty_text)).getText().toString());
    }

    @Test
    public void previewOfAMissingFileToastsAndLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("media", new MediaItem("/sdcard/gone.jpg", 0, "image/jpeg", 40, 30, 0));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        // With a path that does not exist, the toast and the finish both happen during setup,
        // before any click.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherCallsBackWhenAPickerFinishesUnlessReset() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        // A View whose context is an Activity launches and returns true. One built on the
        // application context returns false, and its callback is not run when the picker finishes,
        // so done reaches 1 rather than 2.
        assertTrue(AlbumLauncher.getInstance().launch(new View(host), null, () -> done[0]++));
        assertFalse(AlbumLauncher.getInstance().launch(new View(RuntimeEnvironment.getApplication()), null, () -> done[0]++));
        finishPicker();
        assertEquals(1, done[0]);

        AlbumLauncher.getInstance().launch(new View(host), null, () -> done[0]++);
        // reset drops the pending callback, so finishing a picker afterwards leaves done at 1.
        AlbumLauncher.getInstance().reset();
        finishPicker();
        assertEquals(1, done[0]);
    }

    private static void finishPicker() {
        // Building a PhotoListActivity, finishing it and driving it through pause, stop and
        // destroy is what lets the launcher see a picker close.
        ActivityController<PhotoListActivity> picker = Robolectric.buildActivity(PhotoListActivity.class).setup();
        picker.get().finish();
        picker.pause().stop().destroy();
    }

    @Test
    public void durationsRoundUpIntoTheNextMinute() {
        // Worked: 59,600 ms is 59.6 s. Rounding up gives 60 s, which shows as 01:00 rather than
        // 00:59.
        assertEquals("01:00", TimeUtils.formatDuration(59_600));
    }
}
