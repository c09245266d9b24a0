package com.prilaren.indieb.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.activity.ProTrialActivity;
import com.prilaren.indieb.bean.filter.VideoEffect;
import com.prilaren.indieb.cache.ConfigManagerTest;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.edit.EditActivityTest;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;

import core.net.server.ResourceServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The edit screen's panels, opened as the album picker opens it, over the stand-in's sample config. */
@RunWith(RobolectricTestRunner.class)
public class EditPanelsTest {

    /** Records the drawer setters the panels call where their effect is only visible in GL. */
    static class RecordingDrawer extends PreviewDrawer {
        final List<String> calls = new ArrayList<>();

        @Override public void setShootVideoEffect(VideoEffect e, long at) { calls.add("video " + e.fileName); }
        @Override public void setSticker(String path, boolean rec, float pos) { calls.add("sticker " + path); }
        @Override public void setLookupTable(String path) { calls.add("lut " + path); }
        @Override public void setMaskOverlay(float[] p, boolean colour) { calls.add("kira"); }
        @Override public void setTemplateFilter(float[] p) { calls.add("hazy"); }
        @Override public void setOverlayView(View v, int w, int h) { calls.add("overlay"); }
        @Override public void setStellarFilter(float[] p) { calls.add("stellar"); }
        @Override public void setMaskFilter(float[] p, boolean seeking) { calls.add("dream"); }
        @Override public void setColorCurve(float[] p) { calls.add("star"); }
        @Override public void setStickerParam(int color, float use) { calls.add("bg " + Integer.toHexString(color) + " " + use); }
        @Override public void setBlurAmount(float amount) { calls.add("quantity " + amount); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ResourceServer.start();
    }

    /** Opens the edit screen with a photo, as EditActivityTest does, once the sample config is stored and its filters listed. */
    private static EditActivity open() throws Exception {
        ConfigManagerTest.awaitConfig();
        EditActivity a = EditActivityTest.open();
        RecyclerView list = a.filterPanel.filterListRv;
        await(() -> list.getAdapter().getItemCount() > 0);
        return a;
    }

    /**
     * Shows a filter category and opens its first group. The panel's category state is static: it
     * outlives an edit screen, and a category shown again reopens the group opened there last.
     */
    private static RecyclerView openGroup(EditActivity a, int category) {
        item(a.filterPanel.filterCategoriesRv, category).performClick();
        RecyclerView list = a.filterPanel.filterListRv;
        if (list.getAdapter().getItemCount() == 1) {
            item(list, 0).performClick();
        }
        return list;
    }

    private static RecordingDrawer record(EditActivity a) {
        RecordingDrawer drawer = new RecordingDrawer();
        a.filterPanel.renderer = drawer;
        return drawer;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Idles the main thread until done holds; downloads and the panels' loads run in the background. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View item(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps a list row until the tap applies it: the first tap of a row not yet downloaded starts its download. */
    private static void choose(RecyclerView list, int pos, BooleanSupplier applied) throws InterruptedException {
        for (int i = 0; i < 50 && !applied.getAsBoolean(); i++) {
            item(list, pos).performClick();
            idle();
            Thread.sleep(50);
        }
        assertTrue(applied.getAsBoolean());
    }

    /** Taps the first slider of Stellar's open sliders, Density, at 90% of its width. */
    private static void tapDensityAt90(EditActivity a) {
        ViewGroup density = (ViewGroup) ((ViewGroup) a.findViewById(R.id.seek_bar_container)).getChildAt(0);
        View bar = density.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.9f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, 1, 0));
    }

    @Test
    public void choosingAFilterSetsItOnThePreview() throws Exception {
        EditActivity a = open();
        RecordingDrawer drawer = record(a);
        RecyclerView list = openGroup(a, 0); // Glitch
        choose(list, 1, () -> drawer.calls.contains("video glitch1_fx.mp4"));
        assertEquals("Glitch 1", a.filterPanel.getSelectedEffect().displayName);
    }

    @Test
    public void lockedFilterOpensThePurchaseScreenForAnUnpaidUser() throws Exception {
        EditActivity a = open();
        item(openGroup(a, 0), 2).performClick(); // Glitch 2, not free
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProTrialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("内购_编辑_滤镜_进入", next.getStringExtra("enter"));
        assertNull(a.filterPanel.getSelectedEffect());
    }

    /** The sample's "Lab" group holds one effect of each family the panel dispatches, in this order. */
    @Test
    public void anEffectOfEachFamilyReachesItsDrawerSetter() throws Exception {
        EditActivity a = open();
        RecordingDrawer drawer = record(a);
        RecyclerView list = openGroup(a, 1); // Lab
        String[] setters = {"sticker lab_view", "lut DuoToneFilter", "kira", "hazy", "overlay", "stellar", "dream", "star"};
        for (int i = 0; i < setters.length; i++) {
            String setter = setters[i];
            choose(list, i + 1, () -> drawer.calls.contains(setter));
        }
    }

    /** Stellar through the real drawer: the GL thread that builds its scene lives on to take its sliders and the next call. */
    @Test
    public void stellarLeavesTheGlThreadRunningForItsSlidersAndTheNextCall() throws Exception {
        EditActivity a = open();
        RecyclerView list = openGroup(a, 1);
        choose(list, 6, () -> a.filterPanel.getSelectedEffect() != null
                && a.filterPanel.getSelectedEffect().stellarEffect != null);
        item(list, 6).performClick(); // again: its sliders
        tapDensityAt90(a);
        float[] params = a.filterPanel.getSelectedEffect().stellarEffect.adjustedParams;
        assertNotEquals(0.4f, params[1], 0.05f);
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals(0.4f, params[1], 0.001f);

        AtomicBoolean ran = new AtomicBoolean();
        a.videoPlayer.runOnGlThread(() -> ran.set(true));
        await(ran::get);
    }

    /** Reset gives Kira its default quantity, and Stellar its defaults after the user's values were kept through a second pick. */
    @Test
    public void resetPutsBackTheDefaultsOfKiraAndOfAStellarPickedAgain() throws Exception {
        EditActivity a = open();
        RecordingDrawer drawer = record(a);
        RecyclerView list = openGroup(a, 1); // Lab
        choose(list, 3, () -> drawer.calls.contains("kira"));
        item(list, 3).performClick(); // again: its sliders
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("quantity 0.7", drawer.calls.get(drawer.calls.size() - 1));
        a.findViewById(R.id.btn_done).performClick();

        choose(list, 6, () -> drawer.calls.contains("stellar"));
        item(list, 6).performClick();
        tapDensityAt90(a);
        a.findViewById(R.id.btn_done).performClick();
        choose(list, 7, () -> drawer.calls.contains("dream"));
        drawer.calls.clear();
        choose(list, 6, () -> drawer.calls.contains("stellar"));
        item(list, 6).performClick();
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals(0.4f, a.filterPanel.getSelectedEffect().stellarEffect.adjustedParams[1], 0.001f);
    }

    @Test
    public void ratioRefitsThePreviewAndABackgroundColourReachesTheDrawer() throws Exception {
        EditActivity a = open();
        a.btnCanvas.performClick();
        idle();
        CanvasEditPanel canvas = a.canvasPanel;
        ViewGroup.LayoutParams lp = a.surfaceView.getLayoutParams();
        assertNotEquals(lp.width, lp.height);
        item(canvas.recyclerView, 1).performClick(); // 1:1
        idle();
        lp = a.surfaceView.getLayoutParams();
        assertEquals(lp.width, lp.height);

        a.findViewById(R.id.btn_background).performClick();
        idle();
        RecordingDrawer drawer = new RecordingDrawer();
        canvas.editor = drawer;
        item(canvas.recyclerView, 5).performClick(); // white
        assertEquals("bg ffffffff 1.0", drawer.calls.get(drawer.calls.size() - 1));
    }

    @Test
    public void downloadedFrameAppliesAndItsRemovalClearsIt() throws Exception {
        EditActivity a = open();
        a.btnFrame.performClick();
        idle();
        RecyclerView frames = a.findViewById(R.id.rv_frame);
        await(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() > 0);
        item(frames, 0).performClick(); // the film header
        choose(frames, 1, () -> a.videoPlayer.getCurrentFrame() != null);
        assertEquals("film", a.videoPlayer.getCurrentFrame().name);

        a.findViewById(R.id.btn_cancel).performClick();
        await(() -> a.videoPlayer.getCurrentFrame() == null);
    }
}
