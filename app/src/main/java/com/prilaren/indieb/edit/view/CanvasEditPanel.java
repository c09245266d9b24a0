/*
 * Drives the canvas editing panel: one recycler view swaps between a ratio list and a background
 * list, and each choice is pushed into the PreviewDrawer taken from the activity's video player.
 * The constructor inflates the panel stub, picks a transform view and binds the views, which opens
 * the ratio list first. The background list is built on its first visit, along with blurred
 * thumbnails made on a worker thread and delivered through ThumbnailResultHandler. Picking the
 * colour-picker background captures a frame into the activity's ColorPicker, and the picked colour
 * returns as a new custom background entry. Many steps are deferred on the main thread by short
 * delays so the editor can render between changes.
 */
package com.prilaren.indieb.edit.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import app.album.model.MediaItem;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.adapter.CanvasBgAdapter;
import com.prilaren.indieb.adapter.RatioAdapter;
import com.prilaren.indieb.bean.Ratio;
import com.prilaren.indieb.bean.canvas.CanvasBg;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.util.BitmapUtil;
import com.prilaren.indieb.util.ViewAnimator;
import com.prilaren.indieb.view.ColorPicker;
import com.prilaren.indieb.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.indieb.view.TransformView;

import java.util.ArrayList;
import java.util.List;

public class CanvasEditPanel {
    private EditActivity activity;
    private MediaItem projectSource;
    public PreviewDrawer editor;

    /**
     * Set only in the delayed part of a ratio click, so it stays null until the first ratio is
     * picked.
     */
    public Ratio selectedRatio;
    /**
     * Position of the chosen ratio in RatioAdapter; while it is 0, reopening the background list
     * shows the tip toast again.
     */
    public int selectedRatioIndex = 0;
    /**
     * Width over height of the source, passed to RatioAdapter as its original value; it stays 1.0
     * until updateFrameRatio runs.
     */
    private float frameRatio = 1.0f;
    private TransformView transformView;

    public SmartRecyclerView recyclerView;
    private TextView ratioButton;
    private TextView backgroundButton;

    private RatioAdapter ratioAdapter;
    /**
     * Package-private so ThumbnailResultHandler can hand it thumbnails; it stays null until the
     * background list is first shown.
     */
    CanvasBgAdapter backgroundAdapter;

    public CanvasBg currentBg;
    /**
     * Saved before each background change so hideColorPicker(true) can reselect it when a colour
     * pick is abandoned.
     */
    public int previousBgIndex;
    public int currentBgIndex;
    /**
     * The last picked colour, wrapped as a CanvasBg and added to the adapter as a custom entry.
     */
    public CanvasBg pickedColorBg;

    public CanvasEditPanel(EditActivity activity, MediaItem source) {
        this.activity = activity;
        this.projectSource = source;

        if (source == null) {
            activity.finish();
        }
        // A ViewStub leaves the hierarchy once inflated, so a later lookup gets null and this
        // panel is left unbound.
        ViewStub viewStub = activity.findViewById(R.id.canvas_edit_stub);
        if (viewStub == null) {
            return;
        }
        viewStub.inflate();
        // Uses the video transform view when the player has no current frame, otherwise the frame
        // transform view.
        setTransformView(activity.videoPlayer.getCurrentFrame() == null ? activity.videoTransView : activity.frameTransView);
        bindViews();
    }

    /**
     * Requests minElapse frames spaced 50 ms apart on the main thread; waitForEditorReady(2)
     * requests one frame now and one at 50 ms, then stops at 100 ms when the count reaches 0.
     */
    private void waitForEditorReady(int minElapse) {
        // stop once the remaining frame requests are used up
        if (minElapse <= 0) {
            return;
        }
        editor.requestFrame();
        ThreadManager.getInstance().postToMainDelayed(() -> {
            waitForEditorReady(minElapse - 1);
        }, 50);
    }

    /**
     * Returns at once if backgrounds are already shown. The adapter, its click handling and the
     * thumbnails are created only on the first visit; later visits reattach the adapter and
     * recentre the current entry.
     */
    private void showBackgroundPanel() {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof CanvasBgAdapter) {
            // showing bg
            return;
        }
        ratioButton.setSelected(false);
        backgroundButton.setSelected(true);
        if (backgroundAdapter == null) {
            // first opening panel
            backgroundAdapter = new CanvasBgAdapter();
            backgroundAdapter.setSelectListener((index, canvasBg) -> {
                // Reference comparison: clicking the entry that is already applied does nothing.
                if (canvasBg == currentBg) {
                    return;
                }
                // Clicks are blocked for 200 ms so rapid taps cannot stack editor changes.
                backgroundAdapter.setClickEnabled(false);
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    backgroundAdapter.setClickEnabled(true);
                }, 200);
                previousBgIndex = currentBgIndex;
                currentBg = canvasBg;
                currentBgIndex = index;

                recyclerView.centerItem(index);

                // Type 0 turns retouch mode on with the entry's blur strength and sets the sticker
                // weight to 0. Type 1 turns retouch off and applies the colour at weight 1. Type 2
                // starts colour picking. A frame is requested only while the decoder is idle.
                switch (canvasBg.type) {
                    case 0:
                        activity.opToast.hide();
                        editor.setRetouchMode(true, canvasBg.blurStrength);
                        editor.setStickerParam(canvasBg.color, 0f);
                        hideColorPicker(false);
                        if (!editor.isDecoderBusy()) {
                            editor.requestFrame();
                        }
                        break;
                    case 1:
                        activity.opToast.hide();
                        hideColorPicker(false);
                        editor.setStickerParam(canvasBg.color, 1f);
                        editor.setRetouchMode(false, 0.6f);
                        if (!editor.isDecoderBusy()) {
                            editor.requestFrame();
                        }
                        break;
                    case 2: {
                        // A second pick while the picker is still visible is ignored.
                        if (activity == null || activity.colorPicker.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        activity.opToast.showPickColorTip();
                        // start pick color
                        if (projectSource.isVideo() || projectSource.isImage()) {
                            editor.pauseAll();
                            applyPickedColorWhenReady();
                        } else {
                            editor.setFrameCaptureListener(bitmap -> {
                                if (activity == null) {
                                    bitmap.recycle();
                                    return;
                                }
                                ThreadManager.getInstance().postToMain(() -> {
                                    activity.colorPicker.setBitmap(bitmap);
                                    activity.colorPicker.reset();
                                    ViewAnimator.fadeIn(activity.colorPicker, 100, null);
                                });
                            });
                        }
                        // The picker listener is installed once and reused by every later pick.
                        if (activity.colorPicker.getPickerListener() == null) {
                            activity.colorPicker.setPickerListener(new ColorPicker.PickerListener() {
                                @Override
                                public void onStart() {
                                    activity.opToast.hide();
                                }

                                @Override
                                public void onFinish(int color) {
                                    if (activity == null ||
                                            activity.colorPicker == null ||
                                            activity.colorPicker.getVisibility() == View.INVISIBLE) {
                                        return;
                                    }
                                    ViewAnimator.fadeOut(activity.colorPicker, 100, null);
                                    // The picked colour becomes a new custom entry, and playback
                                    // resumes only if the decoder is idle.
                                    pickedColorBg = new CanvasBg(color);
                                    backgroundAdapter.addCustomColor(pickedColorBg);
                                    if (!editor.isDecoderBusy()) {
                                        editor.resume();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            });
            recyclerView.setAdapter(backgroundAdapter);
            selectDefaultBackground();

            // setup thumbnails
            loadThumbnail(projectSource.path, !projectSource.isVideo());
        } else {
            recyclerView.setAdapter(backgroundAdapter);
            selectDefaultBackground();
            // The tip toast comes back only while the first ratio (index 0) is selected.
            if (selectedRatioIndex == 0) {
                activity.opToast.showTip();
            }
            recyclerView.centerItem(currentBgIndex);
        }
    }

    /**
     * Falls back to entry 1 only when nothing has been chosen, so a background picked earlier is
     * kept when the list reopens.
     */
    private void selectDefaultBackground() {
        if (currentBg == null) {
            backgroundAdapter.selectIndex(1);
        }
    }

    /**
     * Closes any open colour picker and restores the previous background. The adapter and the
     * horizontal layout manager are created only on the first call; later calls reattach the
     * adapter and recentre the chosen ratio.
     */
    private void showRatioPanel() {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof RatioAdapter) {
            return;
        }
        activity.opToast.hide();

        ratioButton.setSelected(true);
        backgroundButton.setSelected(false);
        hideColorPicker(true);

        if (ratioAdapter == null) {
            // 0: horizontal orientation
            SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(recyclerView.getContext(), 0, false);
            // The frame ratio must be current before the adapter is built, because the adapter
            // takes it as its original value.
            updateFrameRatio();
            ratioAdapter = new RatioAdapter(frameRatio);
            ratioAdapter.setRatioSelectListener((index, ratio) -> {
                recyclerView.centerItem(index);
                // Ratio clicks are disabled for 300 ms, and the ratio itself is applied 50 ms
                // after the click, once centring has started.
                ratioAdapter.enabled = false;
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    activity.applyRatio(ratio.value);
                    selectedRatioIndex = index;
                    selectedRatio = ratio;
                    if (!editor.isDecoderBusy()) {
                        waitForEditorReady(2);
                    }
                }, 50);
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    ratioAdapter.enabled = true;
                }, 300);
            });
            recyclerView.setLayoutManager(layoutManager);

            activity.opToast.showTip();
            // update default
            if (activity.videoPlayer.getCurrentFrame() == null) {
                activity.applyRatio(frameRatio);
            }
            editor.setRetouchMode(true, 0.6f);
        }
        recyclerView.setAdapter(ratioAdapter);
        if (selectedRatioIndex >= 0) {
            recyclerView.centerItem(selectedRatioIndex);
        }
    }

    /**
     * init views in main panel
     */
    private void bindViews() {
        ratioButton = activity.findViewById(R.id.btn_ratio);
        backgroundButton = activity.findViewById(R.id.btn_background);

        // Each button switches lists only while the other list is shown, so tapping the active tab
        // does nothing.
        ratioButton.setOnClickListener(v -> {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof CanvasBgAdapter) {
                showRatioPanel();
            }
        });

        backgroundButton.setOnClickListener(v -> {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof RatioAdapter) {
                showBackgroundPanel();
            }
        });

        recyclerView = activity.findViewById(R.id.rv_canvas_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // editor must be assigned before showRatioPanel, which calls updateFrameRatio and
        // setRetouchMode on it.
        editor = activity.videoPlayer;
        showRatioPanel();
    }

    /**
     * Runs on a worker thread. An image is decoded within 200x200 and a video gives its sync frame
     * at time 0. The result is scaled to 256x256, the unscaled bitmap is recycled, and three
     * filtered copies (parameters 0, 0.1, 0.3) are requested. The scaled bitmap is handed to
     * ThumbnailResultHandler, which recycles it.
     */
    private void loadThumbnail(final String path, final boolean fromPic) {
        ThreadManager.getInstance().execute(() -> {
            Bitmap temp;
            if (fromPic) {
                temp = BitmapUtil.decodeBitmap(path, 200, 200);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Stops if the activity is gone; the finally block still releases the
                    // retriever.
                    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    temp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    EditActivity.releaseRetriever(retriever);
                }
            }
            // If decoding fails, the background list gets no thumbnails.
            if (temp == null) {
                return;
            }
            List<Float> processParams = new ArrayList<>();
            processParams.add(0f);
            processParams.add(0.1f);
            processParams.add(0.3f);
            Bitmap toProcess = BitmapUtil.scaleBitmap(temp, 256, 256);
            temp.recycle();
            editor.generateFilteredBitmaps(toProcess, processParams, new ThumbnailResultHandler(this, toProcess));
        });
    }

    /**
     * Polls every 30 ms until the decoder is idle, then installs a capture listener and requests
     * one frame. The captured bitmap is shown in the picker on the main thread, or recycled if the
     * activity is gone.
     */
    private void applyPickedColorWhenReady() {
        if (!editor.isDecoderBusy()) {
            editor.setFrameCaptureListener(bitmap -> {
                ThreadManager.getInstance().postToMain(() -> {
                    if (activity == null) {
                        bitmap.recycle();
                        return;
                    }
                    activity.colorPicker.setBitmap(bitmap);
                    activity.colorPicker.reset();
                    ViewAnimator.fadeIn(activity.colorPicker, 100, null);
                });
            });
            editor.requestFrame();
        } else {
            ThreadManager.getInstance().postToMainDelayed(() -> {
                applyPickedColorWhenReady();
            }, 30);
        }
    }

    /**
     * Does nothing unless the picker is visible. Otherwise it recycles the picker's bitmap and
     * fades it out; with reselectPrev true it also reselects the background chosen before the
     * pick.
     */
    public void hideColorPicker(boolean reselectPrev) {
        if (activity.colorPicker == null || activity.colorPicker.getVisibility() != View.VISIBLE) {
            return;
        }
        activity.colorPicker.recycleBitmap();
        ViewAnimator.fadeOut(activity.colorPicker, 100, null);
        if (reselectPrev) {
            // restore previous color
            backgroundAdapter.selectIndex(previousBgIndex);
        }
    }

    public void setTransformView(TransformView transformView) {
        this.transformView = transformView;
        transformView.setEnabled(true);
    }

    /**
     * Takes width over height from the current frame, or from the video size when there is no
     * frame; 1920x1080 gives 1.777…. The 1f factor forces float division (integer division would
     * give 1), and a zero height yields Infinity or NaN. An already built adapter is updated too.
     */
    public void updateFrameRatio() {
        if (editor == null) {
            return;
        }
        if (editor.getCurrentFrame() != null) {
            frameRatio = editor.getCurrentFrame().frameRatio;
        } else {
            frameRatio = editor.getVideoSize().getWidth() * 1f / editor.getVideoSize().getHeight();
        }
        if (ratioAdapter != null) {
            ratioAdapter.setOriginalValue(frameRatio);
        }
    }
}
