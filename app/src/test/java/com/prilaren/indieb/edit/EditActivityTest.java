/*
 * Robolectric tests of the edit screen for a still image and for videos: saving, back behaviour,
 * hold-to-record effect segments with undo and redo, the adjust panel, the time label and frame
 * strip, play and pause, and video export. Videos are read through ShadowSeekingExtractor, whose
 * static durationUs sets the track length for every extractor, with frames registered on
 * Robolectric's metadata retriever for the strip. open builds the activity from a MediaItem,
 * drives the fake surface holder's callbacks and waits for the GL thread to take the surface
 * before returning. waitFor and idle let the player's threads and main-looper posts catch up, and
 * idleAfter drains posts between tests. RecordingDrawer replaces the player to capture what the
 * adjust panel sends.
 */
package com.prilaren.indieb.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.activity.ProTrialActivity;
import com.prilaren.indieb.activity.SaveActivity;
import com.prilaren.indieb.bean.SavedMedia;
import com.prilaren.indieb.c.ConfirmDialog;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.edit.view.AdjustPanel;
import com.prilaren.indieb.filter.FilterEntry;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.album.model.MediaItem;

/**
 * The shadow applies to every test in the class, image tests included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditActivityTest.ShadowSeekingExtractor.class)
public class EditActivityTest {

    /** Records what the adjust panel asks of the drawer. */
    static class RecordingDrawer extends PreviewDrawer {
        /**
         * Entries are appended in call order, so a test can check the last few calls.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setChainParam(int key, float value, int index) {
            // Only the key is recorded and super is not called, so nothing is drawn and value and
            // index are dropped.
            calls.add("chain " + key);
        }

        @Override
        public void setToneColor(int mode, int color) {
            // The colour is written in hex without padding, so 0 stays "0" and an opaque red reads
            // like ffff4d51.
            calls.add("tone " + mode + " " + Integer.toHexString(color));
        }
    }

    /**
     * A device's extractor as the player reads it: one video track of key frames 0.1 s apart, that
     * it seeks among. Robolectric's neither times nor seeks its samples, so its video stands at
     * its end from the first frame on.
     */
    @Implements(MediaExtractor.class)
    public static class ShadowSeekingExtractor {
        /**
         * Static so a test sets it before the activity builds its extractor; every instance reads
         * the same length.
         */
        static long durationUs;
        /**
         * Per-instance read position, counted in 0.1 s key frames.
         */
        private int frame;

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 48);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            return format;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            // Frame count is durationUs / 100,000: for 3,000,000 µs that is 30 frames, 0 to 29, on
            // track 0, and -1 after them marks the end.
            return frame < durationUs / 100_000 ? 0 : -1;
        }

        @Implementation
        protected long getSampleTime() {
            // Frame 29 of a 3 s video gives 2,900,000 µs.
            return frame < durationUs / 100_000 ? frame * 100_000L : -1;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Each sample is a single zero byte; -1 once past the last frame.
            if (frame >= durationUs / 100_000) {
                return -1;
            }
            buffer.put((byte) 0);
            return 1;
        }

        @Implementation
        protected boolean advance() {
            // Returns false when the step lands on the end position.
            return ++frame < durationUs / 100_000;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Clamped to the duration and floored to a frame: a seek to 1,550,000 µs gives frame
            // 15, one past the end gives the end position; mode is ignored.
            frame = (int) (Math.min(timeUs, durationUs) / 100_000);
        }
    }

    /**
     * Opens the edit screen as the album picker does, with a still image, and creates its surface.
     * Other tests use it too.
     */
    public static EditActivity open() throws Exception {
        // A 40×30 JPEG in the cache dir, rewritten on each call.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return open(new MediaItem(image.getPath(), 0, "image/jpeg", 40, 30, 0));
    }

    /** A 64x48 video of the given length as the device's extractor and retriever hold it (10 strip frames). */
    private EditActivity openVideo(long durationUs) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.mp4");
        // An empty file, so the path exists; the track and frames come from the shadows.
        new FileOutputStream(video).close();
        ShadowSeekingExtractor.durationUs = durationUs;
        for (int i = 0; i < 10; i++) {
            // Frame i sits at the centre of the i-th tenth: for 3,000,000 µs that is 150,000,
            // 450,000 up to 2,850,000 µs.
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.fromFile(video),
                    durationUs * (2 * i + 1) / 20, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        // MediaItem takes the duration in milliseconds, so 3,000,000 µs becomes 3000.
        return open(new MediaItem(video.getPath(), durationUs / 1000, "video/mp4", 64, 48, 0));
    }

    private static EditActivity open(MediaItem media) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("media", media).putExtra("pos", 1);
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(a.surfaceView).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback added or removed during the loop does not disturb
        // it.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
            // Sizes come from the surface view's own laid-out width and height.
            cb.surfaceChanged(holder, 0, a.surfaceView.getWidth(), a.surfaceView.getHeight());
        }
        // the GL thread takes the surface (and starts playback) after its setup: wait for it, so a slow setup
        // cannot bring it in after the test's first tap
        CountDownLatch surfaceTaken = new CountDownLatch(1);
        a.videoPlayer.runOnGlThread(surfaceTaken::countDown);
        // Fails the test if the GL thread has not run the queued task within 10 s.
        assertTrue(surfaceTaken.await(10, TimeUnit.SECONDS));
        // Runs the main-looper posts the surface setup left behind before the test acts.
        idle();
        return a;
    }

    @After
    public void idleAfter() {
        idle(); // runs ButterKnife's click re-enable post, which the next test's clicks need
    }

    private static void idle() {
        // Advances the main looper by 200 ms, running every post due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the adjust panel on Split Tone and picks red for the shadows. */
    private static AdjustPanel pickRedSplitTone(EditActivity a) {
        a.btnAdjust.performClick();
        idle();
        AdjustPanel panel = a.adjustPanel;
        // Scrolling first binds position 7; findViewHolderForAdapterPosition returns null for an
        // unbound position.
        panel.recycler.scrollToPosition(7);
        idle();
        panel.recycler.findViewHolderForAdapterPosition(7).itemView.performClick(); // Split Tone
        idle();
        panel.colorRed.performClick();
        return panel;
    }

    private static void drag(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, mid-height and same time: a tap at that point, not a move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void saveWritesJpgWithWatermarkForUnpaidUserAndOpensSaveActivity() throws Exception {
        EditActivity a = open();
        a.btnSave.performClick();
        Intent next = null;
        // the snapshot comes from the GL thread
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(a).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        SavedMedia saved = next.getParcelableExtra("savedMedia");
        assertTrue(saved.hasWatermarkMedia.endsWith(".jpg"));
        assertTrue(new File(saved.hasWatermarkMedia).length() > 0);
        // Two separate non-empty files: one with the watermark and one without.
        assertNotEquals(saved.hasWatermarkMedia, saved.noWatermarkMedia);
        assertTrue(new File(saved.noWatermarkMedia).length() > 0);
    }

    @Test
    public void backWithNoChangeFinishesAtOnce() throws Exception {
        EditActivity a = open();
        a.btnBack.performClick();
        // With nothing changed, back finishes with no confirmation dialog.
        assertTrue(a.isFinishing());
    }

    /**
     * The video's Effects tab lists the bundled categories; an effect held records a segment over
     * the time it is held, which undo takes away and redo gives back.
     */
    @Test
    public void heldEffectRecordsASegmentThatUndoAndRedoTakeAndGiveBack() throws Exception {
        EditActivity a = openVideo(10_000_000);
        a.btnEffect.performClick();
        RecyclerView categories = a.findViewById(R.id.rv_effect_categories);
        RecyclerView effects = a.findViewById(R.id.rv_effect_list);
        // The effect list is filled in the background; waits until its adapter has items.
        waitFor(() -> effects.getAdapter().getItemCount() > 0);
        idle();
        assertEquals(2, categories.getAdapter().getItemCount()); // Glitch, Shake
        assertEquals(2, effects.getAdapter().getItemCount()); // Dazzling, VHS Streak

        View dazzling = effects.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        dazzling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(150); // a press counts as held after 120 ms
        idle();
        Thread.sleep(500); // while the video plays on
        // The up is stamped 650 ms after the down, matching the 150 ms plus 500 ms slept.
        dazzling.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 1, 1, 0));
        // The undo button becomes selected once the held segment is recorded.
        waitFor(() -> a.btnWithdraw.isSelected());
        FilterEntry segment = a.videoPlayer.getSegments().get(0);
        assertEquals(1, a.videoPlayer.getSegmentCount());
        assertEquals("Dazzling", segment.path);
        // The segment has positive length and ends inside the 10 s video.
        assertTrue(segment.start < segment.end && segment.end < 10_000_000);

        a.btnWithdraw.performClick();
        // Undo removes the segment at once and shows its name in the toast.
        assertEquals(0, a.videoPlayer.getSegmentCount());
        assertEquals("Undo Effect:\nDazzling", a.customToast.getText().toString());
        assertTrue(a.btnRestore.isSelected() && !a.btnWithdraw.isSelected());
        waitFor(() -> a.btnRestore.isClickable()); // once the seek back is done

        a.btnRestore.performClick();
        assertEquals(1, a.videoPlayer.getSegmentCount());
        assertEquals("Redo Effect:\nDazzling", a.customToast.getText().toString());
        assertTrue(a.btnWithdraw.isSelected() && !a.btnRestore.isSelected());
    }

    /** A tap on one effect right before another is held records the one held. */
    @Test
    public void holdRightAfterATapOnAnotherEffectRecordsTheOneHeld() throws Exception {
        EditActivity a = openVideo(10_000_000);
        a.btnEffect.performClick();
        RecyclerView effects = a.findViewById(R.id.rv_effect_list);
        waitFor(() -> effects.getAdapter().getItemCount() > 0);
        idle();
        View dazzling = effects.findViewHolderForAdapterPosition(0).itemView;
        View streak = effects.findViewHolderForAdapterPosition(1).itemView;
        long t = SystemClock.uptimeMillis();
        dazzling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Down and up at the same instant on Dazzling make a tap, immediately followed by a press
        // on VHS Streak.
        dazzling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        streak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(150);
        idle();
        Thread.sleep(500);
        streak.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> a.btnWithdraw.isSelected());
        assertEquals(1, a.videoPlayer.getSegmentCount());
        // Only the held effect is recorded; the tap adds no segment.
        assertEquals("VHS Streak", a.videoPlayer.getSegments().get(0).path);
    }

    @Test
    public void adjustSliderDrivesTheDrawerAndDoneKeepsTheValue() throws Exception {
        EditActivity a = open();
        RecordingDrawer drawer = new RecordingDrawer();
        // Swapped in before the panel opens, so the panel's drawer calls reach the recorder.
        a.videoPlayer = drawer;
        a.btnAdjust.performClick();
        idle();
        AdjustPanel panel = a.adjustPanel;
        panel.recycler.findViewHolderForAdapterPosition(0).itemView.performClick(); // Exposure
        idle();

        // A tap at 90% of the bar's width sets Exposure; key 0 is sent while dragging, and Done
        // stores a value above 0.8.
        drag(panel.centreSeekBar, panel.centreSeekBar.getWidth() * 0.9f);
        assertTrue(drawer.calls.contains("chain 0"));
        panel.btnAdjustDone.performClick();
        assertTrue(panel.adjustValues.get(0) > 0.8f);
    }

    @Test
    public void cancelPutsBackTheCommittedSplitToneColour() throws Exception {
        // A one-day trial makes the user VIP so the paid Split Tone can be committed.
        BillingHelper.grantFreeTrial(1);
        EditActivity a = open();
        RecordingDrawer drawer = new RecordingDrawer();
        a.videoPlayer = drawer;
        AdjustPanel panel = pickRedSplitTone(a);
        panel.btnAdjustDone.performClick();

        // Reopens Split Tone and picks blue, then cancels instead of committing.
        panel.recycler.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        panel.colorBlue.performClick();
        panel.btnAdjustCancel.performClick();
        int n = drawer.calls.size();
        // Cancel sends red back for tone mode 0 with chain 8, then mode 1 with colour 0 and chain
        // 8 again, in that order.
        assertEquals(List.of("tone 0 ffff4d51", "chain 8", "tone 1 0", "chain 8"), drawer.calls.subList(n - 4, n));
    }

    @Test
    public void paidAdjustItemSendsUnpaidUserToPurchase() throws Exception {
        EditActivity a = open();
        AdjustPanel panel = pickRedSplitTone(a);

        // With a paid item picked by an unpaid user, Done is shown selected and leads to the trial
        // screen.
        assertTrue(panel.btnAdjustDone.isSelected());
        panel.btnAdjustDone.performClick();
        assertEquals(ProTrialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The red choice is not committed: the values list is null or empty.
        assertTrue(panel.adjustValues == null || panel.adjustValues.isEmpty());
    }

    @Test
    public void aVideoShowsItsPreviewAndTime() throws Exception {
        EditActivity a = openVideo(3_000_000);
        waitFor(() -> a.textTime.getText().toString().endsWith("/00:03"));
        // Width follows the 64:48 aspect from the laid-out height, within 1 px.
        assertEquals(64 * a.surfaceView.getHeight() / 48, a.surfaceView.getWidth(), 1);
        // The strip holds one view per retriever frame, 10 in all.
        assertEquals(10, ((ViewGroup) a.frameProgressBar.getChildAt(0)).getChildCount());
    }

    @Test
    public void theTimeFollowsASeekByAWholeMinute() throws Exception {
        EditActivity a = openVideo(180_000_000);
        // Half of 180 s is 90 s, shown as 01:30; 5/6 is 150 s, shown as 02:30.
        drag(a.frameProgressBar, a.frameProgressBar.getWidth() * 0.5f);
        waitFor(() -> a.textTime.getText().toString().equals("01:30/03:00"));
        drag(a.frameProgressBar, a.frameProgressBar.getWidth() * 5 / 6f);
        waitFor(() -> a.textTime.getText().toString().equals("02:30/03:00"));
    }

    @Test
    public void playPausesAndResumesTheVideo() throws Exception {
        EditActivity a = openVideo(3_000_000);
        // Playback starts on its own after open, so the decoder is busy before the first click,
        // which pauses.
        waitFor(() -> a.videoPlayer.isDecoderBusy());
        a.btnPlay.performClick();
        assertTrue(a.btnPlay.isSelected());
        waitFor(() -> !a.videoPlayer.isDecoderBusy());
        a.btnPlay.performClick();
        assertFalse(a.btnPlay.isSelected());
        waitFor(() -> a.videoPlayer.isDecoderBusy());
    }

    @Test
    public void playAskedForWhileAPauseWindsDownStillPlays() throws Exception {
        EditActivity a = openVideo(3_000_000);
        waitFor(() -> a.videoPlayer.isDecoderBusy());
        a.videoPlayer.pauseAll();
        // resume comes right after pauseAll, before the pause has wound down, and playback must
        // still return.
        a.videoPlayer.resume();
        Thread.sleep(500); // the paused playback returns
        waitFor(() -> a.videoPlayer.isDecoderBusy());
    }

    @Test
    public void backAfterAnEffectSegmentAsksToConfirm() throws Exception {
        EditActivity a = openVideo(3_000_000);
        // The segment is added directly to the player, not through a held effect.
        a.videoPlayer.addSegment("glitch", "Glitch", "Effects", 0, 0, 0.5f);
        waitFor(() -> a.videoPlayer.getSegmentCount() == 1);
        a.btnBack.performClick();
        // A recorded segment counts as a change, so back shows a confirmation dialog and does not
        // finish.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void saveOfAVideoWritesTheFileAndReportsDone() throws Exception {
        EditActivity a = openVideo(3_000_000);
        // paused first: an export asked for while the preview still decodes is stopped with it
        waitFor(() -> a.videoPlayer.isDecoderBusy());
        a.btnPlay.performClick();
        waitFor(() -> !a.videoPlayer.isDecoderBusy());
        a.btnSave.performClick();
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        SavedMedia saved = shadowOf(a).getNextStartedActivity().getParcelableExtra("savedMedia");
        // Robolectric's codec takes no frames through an input surface: the MP4 is made but holds no sample
        assertTrue(saved.isVideo && saved.hasWatermarkMedia.endsWith(".mp4"));
        assertTrue(new File(saved.hasWatermarkMedia).exists());
        // The export dialog is closed once the save reports done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Up to 10 s: an export's muxer may wait out its 4 s limit for a stop that came before the wait. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 200 ms of looper time and 20 ms of sleep, at least 10 s in all; the final
        // assertion fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
