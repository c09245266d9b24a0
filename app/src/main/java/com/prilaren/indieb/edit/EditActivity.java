/*
 * Runs the photo and video editing screen. A PreviewDrawer draws the chosen media onto
 * surfaceView, and the filter, canvas, adjust and frame panels change what it draws. Two
 * TransformViews turn pan, zoom and rotate gestures into GL matrices for the media layer and the
 * frame layer. onCreate binds the views and builds filterPanel before it wires the tool buttons
 * and creates the player, and the drawer listeners post their view work to the main thread through
 * ThreadManager. Layout state is shared through screenSize and aspectRatio: applyPreviewSize sets
 * them first, and applyRatioLayout uses them whenever a frame or canvas ratio changes. Saving logs
 * trackSaveStats and then runs either an ExportDrawer video export or a snapshot image export,
 * both reporting through one ProgressDialog whose done handler deletes cancelled output or opens
 * SaveActivity.
 */
package com.prilaren.indieb.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.activity.SaveActivity;
import com.prilaren.indieb.bean.Attachment;
import com.prilaren.indieb.bean.SavedMedia;
import com.prilaren.indieb.bean.adjust.AdjustItem;
import com.prilaren.indieb.bean.canvas.CanvasBg;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.cache.ActivityTracker;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.cache.MediaFileUtils;
import com.prilaren.indieb.c.ConfirmDialog;
import com.prilaren.indieb.c.ProgressDialog;
import com.prilaren.indieb.edit.attachment.AttachmentFactory;
import com.prilaren.indieb.edit.event.OnFrameDeleteEvent;
import com.prilaren.indieb.edit.event.OnFrameSelectedEvent;
import com.prilaren.indieb.edit.frame.FrameEditFrag;
import com.prilaren.indieb.edit.view.AdjustPanel;
import com.prilaren.indieb.edit.view.CanvasEditPanel;
import com.prilaren.indieb.edit.view.FilterAndEffectPanel;
import com.prilaren.indieb.edit.view.FunctionMangerView;
import com.prilaren.indieb.filter.FilterEntry;
import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.gl.drawer.BaseDrawer;
import com.prilaren.indieb.gl.drawer.DrawerListener;
import com.prilaren.indieb.gl.drawer.ExportDrawer;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;
import com.prilaren.indieb.gl.drawer.SnapshotListener;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.util.BitmapUtil;
import com.prilaren.indieb.util.CpuResolution;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.ViewAnimator;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.view.BannerPro;
import com.prilaren.indieb.view.CanvasOpToast;
import com.prilaren.indieb.view.ColorPicker;
import com.prilaren.indieb.view.FrameProgressBar;
import com.prilaren.indieb.view.SimpleSurfaceView;
import com.prilaren.indieb.view.TimeText;
import com.prilaren.indieb.view.TransformView;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtil;

import app.album.model.MediaItem;
import lib.common.analytics.Analytics;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditActivity extends AppCompatActivity {

    /**
     * Becomes false while a press-and-hold has put the drawer in flip mode through
     * beginPreviewEdit, and true again on release; the release path only restores ratio and flip
     * mode while it is false.
     */
    private boolean isPreviewIdle = true;
    /**
     * True from ACTION_DOWN on the preview until ACTION_UP or CANCEL; the delayed hold task and
     * the save button both read it, so a save is refused while the preview is held.
     */
    private boolean isTouchingPreview;

    @BindView(R.id.edit_root_view)
    ConstraintLayout editRootView;

    @BindView(R.id.video_trans_view)
    public TransformView videoTransView;
    @BindView(R.id.frame_trans_view)
    public TransformView frameTransView;
    @BindView(R.id.panel_container)
    FrameLayout panelContainer;

    @BindView(R.id.rl_overlayer)
    RelativeLayout overLayerView;

    @BindView(R.id.canvas_edit_stub)
    public ViewStub canvasEditView;
    @BindView(R.id.adjust_edit_stub)
    public ViewStub adjustViewStub;

    @BindView(R.id.effect_adjust_stub)
    ViewStub effectAdjustStub;

    @BindView(R.id.effect_edit_stub)
    public ViewStub effectListView;

    @BindView(R.id.adjust_param_stub)
    ViewStub adjustParamStub;

    @BindView(R.id.btn_canvas)
    public RelativeLayout btnCanvas;
    @BindView(R.id.btn_frame)
    public RelativeLayout btnFrame;

    @BindView(R.id.btn_adjust)
    public RelativeLayout btnAdjust;
    @BindView(R.id.btn_filter)
    public RelativeLayout btnFilter;
    @BindView(R.id.btn_effects)
    public RelativeLayout btnEffect;

    @BindView(R.id.function_manager)
    public FunctionMangerView functionMangerView;

    @BindView(R.id.btn_restore)
    public ImageView btnRestore;
    @BindView(R.id.btn_withdraw)
    public ImageView btnWithdraw;
    @BindView(R.id.btn_save)
    public FrameLayout btnSave;
    @BindView(R.id.btn_back)
    public ImageView btnBack;

    @BindView(R.id.custom_toast)
    TextView customToast;

    @BindView(R.id.water_mark)
    RelativeLayout watermarkView;

    @BindView(R.id.color_picker)
    public ColorPicker colorPicker;

    @BindView(R.id.icon_frame_pro)
    ImageView iconFramePro;

    @BindView(R.id.btn_play)
    public ImageView btnPlay;

    @BindView(R.id.op_toast)
    public CanvasOpToast opToast;

    @BindView(R.id.frame_progress_bar)
    public FrameProgressBar frameProgressBar;

    @BindView(R.id.frame_progress_bg)
    public View frameProgressBg;

    @BindView(R.id.text_time)
    TimeText textTime;

    @BindView(R.id.v_background)
    View background;

    @BindView(R.id.banner_pro)
    BannerPro bannerPro;

    @BindView(R.id.save_icon_pro)
    ImageView saveIconPro;

    @BindView(R.id.surface_view)
    public SimpleSurfaceView surfaceView;


    /**
     * Item read from the "media" intent extra; onCreate finishes at once when it is null, so later
     * code can assume it is set.
     */
    private MediaItem mediaInfo;

    /**
     * Panels other than filterPanel are built on first use of their tool button, so each stays
     * null until then and is null-checked before use.
     */
    public FilterAndEffectPanel filterPanel;
    public CanvasEditPanel canvasPanel;
    public AdjustPanel adjustPanel;
    public FrameEditFrag frameEditFrag;

    /**
     * Media length as reported by the drawer in initPlayer; it stays 0 if setSource throws, and
     * the timeline callbacks return early on 0.
     */
    private long duration;
    public Vibrator vibrator;
    public PreviewDrawer videoPlayer;

    private ProgressDialog progressDialog;
    /**
     * Size the media was fitted to inside the surface in applyPreviewSize; it is null until that
     * layout pass runs, and applyRatioLayout does nothing while it is null.
     */
    private Size screenSize;
    /**
     * Width over height of the ratio last chosen, or of the media at first; a touch-hold layout
     * never overwrites it, so releasing the preview can return to it.
     */
    private float aspectRatio;

    /**
     * Starts false, so exports use the medium resolution; an export error sets it to true, and
     * every later export in this activity uses CpuResolution.getDefaultSize.
     */
    private boolean useHighQuality = false;
    /**
     * Set by a cancel or a failed image write, then read by the export-start or export-done
     * handler, which deletes the output and resets it to false.
     */
    private boolean exportCancelled = false;

    /**
     * Timeline scrubbing: each progress value from 0 to 1 is multiplied by duration, so with
     * duration 10000000 a drag to 0.25 targets 2500000.
     */
    private FrameProgressBar.ProgressListener progressListener = new FrameProgressBar.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            if (duration == 0) return;

            // Drag updates are ignored while the decoder is busy; onTouchDown pauses first, so
            // later moves go through.
            if (videoPlayer == null || videoPlayer.isDecoderBusy()) {
                return;
            }
            // Video sources use seek with false during the drag; still sources move the position
            // with seekTo and ask for one redraw instead.
            if (mediaInfo.isVideo()) {
                videoPlayer.seek((long) (duration * progress), false);
            } else {
                videoPlayer.seekTo((long) (duration * progress));
                videoPlayer.requestRedraw();
            }

        }

        @Override
        public void onTouchDown() {
            if (videoPlayer != null) {
                videoPlayer.pauseAll();
                if (canvasPanel != null) {
                    canvasPanel.hideColorPicker(true);
                }

                // The seek tip only appears while the canvas tool is open; otherwise any op tip is
                // hidden.
                if (btnCanvas.isSelected())
                    opToast.showSeekTip();
                else {
                    opToast.hide();
                }

                // Throughout this class a selected play button marks the paused state.
                btnPlay.setSelected(true);
            }
        }

        @Override
        public void onTouchUp(float progress) {
            if (duration == 0) return;
            if (videoPlayer == null) return;
            if (mediaInfo.isVideo()) {
                // On release, the final position is sought with true through seekWithRetry, which
                // waits for the decoder.
                seekWithRetry((long) (duration * progress), 20, 10);

            } else {

                videoPlayer.seekTo((long) (duration * progress));
                videoPlayer.requestRedraw();
            }
        }
    };


    /**
     * Reposts itself every interval ms and lowers retry by one each time; the seek runs only once
     * retry is below zero and the decoder is idle. With interval 20 and retry 10, eleven posts,
     * about 220 ms, pass before the first chance to seek, and it keeps reposting for as long as
     * the decoder stays busy.
     */
    private void seekWithRetry(long time, int interval, int retry) {
        if (!videoPlayer.isDecoderBusy() && retry < 0) {
            videoPlayer.seek(time, true);
        } else {
            ThreadManager.getInstance().postToMainDelayed(() -> {
                seekWithRetry(time, interval, retry - 1);
            }, interval);
        }
    }

    /**
     * Preview callbacks from the drawer; the ones that touch views post that work to the main
     * thread.
     */
    private DrawerListener playbackListener = new DrawerListener() {
        @Override
        public void onSurfaceCreated() {

            // Playback resumes as soon as the surface exists, and the play button is cleared to
            // match.
            videoPlayer.resume();
            ThreadManager.getInstance().postToMain(() -> {
                btnPlay.setSelected(false);
            });
        }

        @Override
        public void onSurfaceDestroyed() {


        }

        @Override
        public void onPrepared() {
            ThreadManager.getInstance().postToMain(() -> {
                // While filterPanel.isRenderingLocked is set, this clears it, pauses playback,
                // re-enables the timeline and closes the mask at the current pixel position. With
                // position 3000000 of 10000000 and a 900 px bar, pos is 270.
                if (filterPanel != null && filterPanel.isRenderingLocked) {
                    filterPanel.isRenderingLocked = false;
                    videoPlayer.pauseAll();
                    frameProgressBar.setEnabled(true);

                    videoPlayer.updateSegmentEnd();
                    int pos = (int) (1.0f * videoPlayer.getCurrentPosition() / videoPlayer.getDuration() * frameProgressBar.getWidth());
                    frameProgressBar.closeMask(pos);

                    btnPlay.setSelected(true);
                    // A selected withdraw button means there is a step that undoEdit can take
                    // back.
                    btnWithdraw.setSelected(true);
                }
            });
        }

        @Override
        public void onContextCreated() {
        }

        @Override
        public void onDrawn(long time, long duration, long seg_start, long seg_duration) {
            ThreadManager.getInstance().postToMain(() -> {
                // Progress, mask and time only follow the drawer while playing; while rendering is
                // locked, playback stops once time comes within 1000000 of the duration.
                if (!btnPlay.isSelected()) {
                    float p = 1.0f * time / duration;
                    frameProgressBar.setProgress(p);
                    frameProgressBar.extendMask((int) (p * frameProgressBar.getWidth()));
                    textTime.updateTime(time, duration);
                    if (filterPanel != null && filterPanel.isRenderingLocked) {
                        if (time > duration - 1000000) {
                            videoPlayer.pauseAll();
                        }
                    }
                }
            });

            // These two calls run on the thread that delivered onDrawn, not on the main thread.
            if (filterPanel != null) {
                filterPanel.updatePreviewTime(time, duration, seg_start, seg_duration);
                videoPlayer.loadFrameImages(time, duration);
            }
        }

        @Override
        public void onFrameRendered(long time, long duration) {

        }

        @Override
        public void onContextShutdown() {
        }

        @Override
        public void onPositionChanged(long time, long duration) {
            ThreadManager.getInstance().postToMain(() -> textTime.updateTime(time, duration));
        }

        @Override
        public void onStart() {
            ThreadManager.getInstance().postToMain(() -> {
                // Same unlock sequence as onPrepared, with the play button selected before it
                // runs.
                btnPlay.setSelected(true);
                if (filterPanel != null && filterPanel.isRenderingLocked) {
                    videoPlayer.pauseAll();
                    frameProgressBar.setEnabled(true);
                    filterPanel.isRenderingLocked = false;

                    videoPlayer.updateSegmentEnd();
                    int pos = (int) (1.0f * videoPlayer.getCurrentPosition() / videoPlayer.getDuration() * frameProgressBar.getWidth());
                    frameProgressBar.closeMask(pos);

                    btnWithdraw.setSelected(true);
                }
            });
        }

        @Override
        public void onEnd() {
            ThreadManager.getInstance().postToMain(() -> {
                btnPlay.setSelected(true);
                if (filterPanel != null && filterPanel.isRenderingLocked) {
                    filterPanel.isRenderingLocked = false;
                    videoPlayer.pauseAll();
                    frameProgressBar.setEnabled(true);

                    videoPlayer.updateSegmentEnd();
                    int pos = (int) (1.0f * videoPlayer.getCurrentPosition() / videoPlayer.getDuration() * frameProgressBar.getWidth());
                    frameProgressBar.closeMask(pos);

                    btnPlay.setSelected(true);
                    btnWithdraw.setSelected(true);
                }
            });
        }

        @Override
        public void onResume() {
            ThreadManager.getInstance().postToMain(() -> {
                btnPlay.setSelected(false);
            });
        }

        @Override
        public void onSeek(long time, long duration) {
            ThreadManager.getInstance().postToMain(() -> {
                // A finished seek moves the bar and time, and re-enables redo and undo, which
                // redoEdit and undoEdit leave unclickable for video sources until this point.
                frameProgressBar.setProgress((time * 1.0f / duration));
                textTime.updateTime(time, duration);
                btnRestore.setClickable(true);
                btnWithdraw.setClickable(true);
            });
        }
    };

    /**
     * Set when a transform gesture starts during playback; the gesture pauses playback, and its
     * end restarts it through startPlaybackSafely.
     */
    private boolean pendingPlay = false;
    /**
     * A press-and-hold on the preview shows the media at its own fitted ratio in flip mode;
     * release restores the chosen ratio.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {

        long lastTouchTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A press within 300 ms of the last release returns false, so the view gets no
                    // more events from that gesture.
                    if (System.currentTimeMillis() - lastTouchTime < 300) {
                        return false;
                    }
                    isTouchingPreview = true;
                    // a short hold shows the preview in its original ratio
                    ThreadManager.getInstance().postToMainDelayed(() -> {
                        // The hold task runs after 100 ms and does nothing if the finger is
                        // already up or the layout has not been sized yet.
                        if (!isTouchingPreview || surfaceView == null || surfaceView.getHeight() == 0 || screenSize == null)
                            return;

                        // Ratio of the fitted media; the layout only changes when it differs from
                        // aspectRatio by more than 0.05, for example 1.778 against a chosen 1.0.
                        float curRatio = 1.0f * screenSize.getWidth() / screenSize.getHeight();
                        if (Math.abs(aspectRatio - curRatio) > 0.05) {
                            // Passing true makes this a touch layout, so aspectRatio and the
                            // transform sizes and scales stay as they are.
                            applyRatioLayout(curRatio, true);
                        }

                        beginPreviewEdit();
                    }, 100);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchingPreview = false;
                    lastTouchTime = System.currentTimeMillis();
                    // Only a hold that reached beginPreviewEdit has anything to undo here.
                    if (!isPreviewIdle) {
                        videoPlayer.setFlipMode(false);
                        if (surfaceView.getHeight() != 0) {
                            // The live surface ratio is compared with the stored one, and a touch
                            // layout puts aspectRatio back without resetting transforms.
                            float currentRatio = 1.0f * surfaceView.getWidth() / surfaceView.getHeight();
                            if (Math.abs(aspectRatio - currentRatio) > 0.05) {
                                applyRatioLayout(aspectRatio, true);
                            }
                        }
                        if (!videoPlayer.isDecoderBusy()) {
                            videoPlayer.requestRedraw();
                        }
                        isPreviewIdle = true;
                    }
                    break;
            }

            // Returning true keeps MOVE and UP events of this gesture coming to this listener.
            return true;
        }
    };


    /**
     * Frame callbacks from the drawer; both lay the preview out again on the main thread.
     */
    public BaseDrawer.DrawerListener drawerListener = new BaseDrawer.DrawerListener() {
        @Override
        public void onFrameChanged(Frame frame) {
            ThreadManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // A canvas ratio at any index other than 0 takes precedence over the frame's
                    // own ratio.
                    if (canvasPanel != null && canvasPanel.selectedRatio != null && canvasPanel.selectedRatioIndex != 0) {
                        applyRatio(canvasPanel.selectedRatio.value);
                    } else {
                        applyRatio(frame.frameRatio);
                    }

                    videoTransView.setEnabled(true);

                    // Free frames drop the pro marker and banner; paid frames show banner tip 1
                    // and, for non-VIP users, the pro icon.
                    if (frame.free) {
                        iconFramePro.setVisibility(View.GONE);
                        hideBanner();
                    } else {

                        if (!BillingHelper.isVip())
                            iconFramePro.setVisibility(View.VISIBLE);
                        showBannerTip(1);
                    }
                }
            });
        }

        @Override
        public void onReleased() {
            ThreadManager.getInstance().postToMain(() -> {
                if (canvasPanel != null && canvasPanel.selectedRatio != null && canvasPanel.selectedRatioIndex != 0) {
                    applyRatio(canvasPanel.selectedRatio.value);
                } else {
                    // With the frame gone and no canvas ratio chosen, the preview goes back to the
                    // fitted media ratio.
                    if (screenSize != null)
                        applyRatio(1.0f * screenSize.getWidth() / screenSize.getHeight());
                }
                iconFramePro.setVisibility(View.GONE);
                hideBanner();
            });
        }
    };

    /**
     * 4x4 column-major matrices that are reused on every transform change and handed to the
     * drawer.
     */
    private float[] videoMatrix = new float[16];
    private float[] frameMatrix = new float[16];
    /**
     * Turns gesture values into the media matrix: dx and dy are fractions of the view, doubled
     * because GL clip space spans 2 units, and y is negated because it points up there, so dx 0.1
     * becomes a shift of 0.2.
     */
    private TransformView.TransformListener videoTransListener = new TransformView.TransformListener() {

        @Override
        public void onTransformChanged(float dx, float dy, float sx, float sy, float degree) {

            if (videoPlayer == null || frameTransView == null) {
                return;
            }

            Matrix.setIdentityM(videoMatrix, 0);
            Matrix.translateM(videoMatrix, 0, 2 * dx, -2 * dy, 1.0f);

            // Matrix calls post-multiply, so each vertex is stretched by frameRatio, rotated and
            // then compressed again; the rotation acts on the frame's real proportions rather than
            // on the square clip space.
            if (videoPlayer.getCurrentFrame() != null) {
                Matrix.scaleM(videoMatrix, 0, videoMatrix, 0, 1.0f / videoPlayer.getCurrentFrame().frameRatio, 1.0f, 1.0f);
                Matrix.rotateM(videoMatrix, 0, videoMatrix, 0, -degree, 0.0f, 0.0f, 1.0f);
                Matrix.scaleM(videoMatrix, 0, videoMatrix, 0, videoPlayer.getCurrentFrame().frameRatio, 1.0f, 1.0f);

                if (frameTransView.getAttachment() != null) {
                    // Guide lines switch on when the media's pixel shift lies within 10 px of the
                    // view's own translation on that axis.
                    frameTransView.getAttachment().setHBaseline(Math.abs(dx * videoTransView.getWidth() - videoTransView.getTranslateX()) < 10);
                    frameTransView.getAttachment().setVBaseline(Math.abs(dy * videoTransView.getHeight() - videoTransView.getTranslateY()) < 10);
                    frameTransView.getAttachment().invalidate();
                }

            }

            // The gesture scale is applied last, so it acts on each vertex before the rotation and
            // the shift.
            Matrix.scaleM(videoMatrix, 0, videoMatrix, 0, sx, sy, 1.0f);

            videoPlayer.setTransformMatrix(videoMatrix);
            // A redraw is only requested while the decoder is idle.
            if (!videoPlayer.isDecoderBusy()) {
                videoPlayer.requestRedraw();
            }
        }

        @Override
        public void onAligned() {
            // A 30 ms pulse when the gesture snaps into alignment, on devices that have a
            // vibrator.
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(30);
            }
        }

        @Override
        public void onTransformEnd() {
            // Undoes what onStart disabled, and resumes playback if the gesture had paused it.
            btnPlay.setClickable(true);
            frameProgressBar.setEnabled(true);

            if (pendingPlay) {
                startPlaybackSafely();
                pendingPlay = false;
            }

            // Guide lines are cleared when the gesture ends.
            if (frameTransView.getAttachment() != null) {
                frameTransView.getAttachment().setHBaseline(false);
                frameTransView.getAttachment().setVBaseline(false);
                frameTransView.getAttachment().invalidate();
            }
        }

        @Override
        public void onStart() {
            // A gesture during playback pauses it and notes that it must resume; play and the
            // timeline stay blocked until the gesture ends.
            if (videoPlayer.isDecoderBusy()) {
                videoPlayer.pauseAll();
                pendingPlay = true;
            } else {
                pendingPlay = false;
            }

            opToast.hide();
            btnPlay.setClickable(false);
            frameProgressBar.setEnabled(false);
        }
    };

    /**
     * Frame-layer gestures: shift and scale, without rotation, become the frame matrix.
     */
    private TransformView.TransformListener frameTransListener = new TransformView.TransformListener() {
        @Override
        public void onTransformChanged(float dx, float dy, float sx, float sy, float degree) {

            if (videoPlayer == null) {
                return;
            }

            // The frame view's scale is copied to the media view as its ratio, so media gestures
            // stay relative to the frame.
            videoTransView.setRatio(frameTransView.getScaleX(), frameTransView.getScaleY());

            Matrix.setIdentityM(frameMatrix, 0);
            Matrix.translateM(frameMatrix, 0, 2 * dx, -2 * dy, 1.0f);
            Matrix.scaleM(frameMatrix, 0, frameMatrix, 0, sx, sy, 1.0f);
            videoPlayer.setFrameMatrix(frameMatrix);

            if (!videoPlayer.isDecoderBusy()) {
                videoPlayer.requestRedraw();
            }

        }

        @Override
        public void onAligned() {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(30);
            }
        }

        @Override
        public void onTransformEnd() {
            btnPlay.setClickable(true);
            frameProgressBar.setEnabled(true);

            if (pendingPlay) {
                startPlaybackSafely();
                pendingPlay = false;
            }
        }

        @Override
        public void onStart() {
            if (videoPlayer.isDecoderBusy()) {
                videoPlayer.pauseAll();
                pendingPlay = true;
            } else {
                pendingPlay = false;
            }

            opToast.hide();
            btnPlay.setClickable(false);
            frameProgressBar.setEnabled(false);
        }
    };


    /**
     * Handles save, back, play, redo (btn_restore) and undo (btn_withdraw).
     */
    @OnClick(value = {R.id.btn_save, R.id.btn_back, R.id.btn_play, R.id.btn_restore, R.id.btn_withdraw})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // A save is ignored while the preview is held in its original-ratio view.
                if (isTouchingPreview)
                    return;

                Frame f = videoPlayer.getCurrentFrame();
                // A paid frame without VIP opens the purchase screen, with a note built from the
                // frame's fields, and nothing is saved.
                if (f != null && !f.free && !BillingHelper.isVip()) {
                    String note = "efiko&" + "编辑" + "&" + "边框" + "&" + f.parentClass + "&" + f.category + "&" + f.name + "&" + (f.free ? 0 : 1);
                    AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromEditDetailed("边框", f.parentClass, f.category, f.name, f.free ? 0 : 1);
                    Analytics.logEvent("内购_编辑_边框_进入");
                    List<String> list = new ArrayList<>();
                    list.add(note);
                    BillingHelper.showPurchaseWithNotes(this, "内购_编辑_边框_进入", list);
                    return;
                }

                opToast.hide();
                // Back and save stay unclickable until showSaveProgress or a failure path enables
                // them again, so a second save cannot start.
                btnBack.setClickable(false);
                btnSave.setClickable(false);
                if (canvasPanel != null && pendingPlay) {
                    pendingPlay = false;
                }

                // Both transform layers are frozen during the save.
                disableTransforms();
                trackSaveStats();

                // Video sources and isImage() items both go through the video export after a
                // pause; all other items export a single snapshot image.
                if (mediaInfo.isVideo()) {
                    saveAfterDelay(500, 0);
                } else {
                    if (mediaInfo.isImage()) {
                        saveAfterDelay(500, 0);
                    } else {
                        exportImage();
                    }
                }
                if (canvasPanel != null) {
                    canvasPanel.hideColorPicker(true);
                }
                break;
            case R.id.btn_back:
                // With no edits, the player is released and the screen closes; otherwise a confirm
                // dialog asks first.
                if (!hasUnsavedEdits()) {
                    videoPlayer.release2();
                    finish();
                } else {
                    showExitConfirm();
                }
                break;
            case R.id.btn_play:
                opToast.hide();
                // Toggles playback; the button is selected while paused.
                if (videoPlayer.isDecoderBusy()) {
                    btnPlay.setSelected(true);
                    videoPlayer.pauseAll();
                } else {
                    btnPlay.setSelected(false);

                    if (canvasPanel != null) {
                        canvasPanel.hideColorPicker(true);
                    }
                    videoPlayer.resume();
                }
                break;
            case R.id.btn_restore:
                // Redo and undo only act when their button is selected, and both buttons stop
                // taking clicks until the move finishes.
                if (btnRestore.isSelected()) {
                    btnRestore.setClickable(false);
                    btnWithdraw.setClickable(false);
                    redoEdit();
                }
                break;
            case R.id.btn_withdraw:
                if (btnWithdraw.isSelected()) {
                    btnRestore.setClickable(false);
                    btnWithdraw.setClickable(false);
                    undoEdit();
                }
                break;

        }
    }


    /**
     * Switches the drawer to flip mode for the hold preview and marks the preview non-idle so that
     * release undoes it.
     */
    public void beginPreviewEdit() {
        videoPlayer.setFlipMode(true);
        isPreviewIdle = false;
        if (!videoPlayer.isDecoderBusy()) {
            videoPlayer.requestRedraw();
        }
    }

    /**
     * Calls resume() and then calls itself again every 100 ms for as long as isDecoderBusy()
     * reports false. The chain ends the first time it reports true.
     */
    public void startPlaybackSafely() {
        videoPlayer.resume();
        // retry until the decoder has actually started
        ThreadManager.getInstance().postToMainDelayed(() -> {
            if (!videoPlayer.isDecoderBusy()) {
                startPlaybackSafely();
            }
        }, 100L);
    }

    /**
     * Exports one still whose shape matches the surface ratio, with the image's longest side on
     * the axis where the surface is relatively larger. A 1.0 surface over 0.75 media with a
     * longest side of 4000 gives h 4000 and w 4000.
     */
    private void exportImage() {

        //calc size
        float ratio = 1.0f * surfaceView.getWidth() / surfaceView.getHeight();
        int w, h;
        if (ratio > videoPlayer.getVideoWidth() * 1.0f / videoPlayer.getVideoHeight()) {
            h = BitmapUtil.readImageMaxSide(mediaInfo.path);
            w = Math.round(h * ratio);
        } else {
            w = BitmapUtil.readImageMaxSide(mediaInfo.path);
            h = Math.round(w / ratio);
        }

        // CpuResolution picks the high-resolution size for w by h, and only its width is passed to
        // startShoot.
        Size size = CpuResolution.getHighResSize(w, h);
        videoPlayer.startShoot(mediaInfo.path, size.getWidth(), new SnapshotListener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // All snapshot handling runs on the UI thread.
                runOnUiThread(() -> {
                    // A null or recycled bitmap enables save and back again so the user can retry.
                    if (bitmap == null || bitmap.isRecycled()) {
                        Toast.makeText(EditActivity.this, "Image export failed", Toast.LENGTH_SHORT).show();
                        btnSave.setClickable(true);
                        btnBack.setClickable(true);
                    } else {
                        videoPlayer.pauseAll();

                        SavedMedia savedMedia = new SavedMedia();
                        savedMedia.isVideo = false;
                        savedMedia.width = bitmap.getWidth();
                        savedMedia.height = bitmap.getHeight();

                        showSaveProgress(savedMedia);
                        // Cancelling only sets exportCancelled. The export-done handler then
                        // deletes both saved files and skips SaveActivity.
                        progressDialog.setOnCancelListener(dialog -> {
                            exportCancelled = true;
                            Analytics.logEvent("相册图片_图片形式_编辑主页_取消导出");
                        });

                        String jpgPath = MediaFileUtils.newImagePath();
                        String noWatermarkPath = jpgPath;
                        boolean saved;
                        // For non-VIP users the watermarked image is written to jpgPath, and the
                        // plain one to a fresh temp path, noWatermarkPath.
                        if (!BillingHelper.isVip()) {
                            noWatermarkPath = MediaFileUtils.newTempImagePath();
                            saved = BitmapUtil.saveBitmap(bitmap, noWatermarkPath);
                            Bitmap bitmapTime = applyWatermark(bitmap);
                            saved &= BitmapUtil.saveBitmap(bitmapTime, jpgPath);
                            if (bitmapTime != null && !bitmapTime.isRecycled()) {
                                bitmapTime.recycle();
                            }
                        } else {
                            saved = BitmapUtil.saveBitmap(bitmap, jpgPath);
                        }
                        // A failed write takes the cancel path: the files go and SaveActivity
                        // is skipped.
                        if (!saved) {
                            exportCancelled = true;
                            Toast.makeText(EditActivity.this, "Image export failed", Toast.LENGTH_SHORT).show();
                        }

                        savedMedia.noWatermarkMedia = noWatermarkPath;
                        savedMedia.hasWatermarkMedia = jpgPath;
                        // Progress goes to 100 right after the writes, whether they succeeded or
                        // not; exportCancelled tells the done handler which case it is.
                        progressDialog.updateProgress(100);
                        // The source bitmap is recycled last, after both writes have used it.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                });
            }
        });

        if (!videoPlayer.isDecoderBusy()) {
            videoPlayer.requestRedraw();
        }
    }

    /**
     * Pauses, waits delay ms and then exports; while the decoder still reports busy it waits 300
     * ms more, at most twice. Called with 500 and 0, the export starts within about 1100 ms, busy
     * or not.
     */
    public void saveAfterDelay(long delay, int retry) {
        if (videoPlayer == null) {
            btnBack.setClickable(true);
            btnSave.setClickable(true);
            return;
        }
        videoPlayer.pauseAll();

        ThreadManager.getInstance().postToMainDelayed(() -> {
            // The activity may have closed during the wait.
            if (isActivityGone()) {
                return;
            }
            if (videoPlayer == null) {
                btnBack.setClickable(true);
                btnSave.setClickable(true);
                return;
            }
            // retry counts 0, 1 and 2; at 2 the export runs even if the decoder is still busy.
            if (videoPlayer.isDecoderBusy() && retry < 2) {
                saveAfterDelay(300, retry + 1);
            } else {
                exportVideo();
            }
        }, delay);
    }

    /**
     * Draws a snapshot of the watermark view over the bitmap and recycles the snapshot; if the
     * view cannot be captured, the input bitmap is returned.
     */
    private Bitmap applyWatermark(Bitmap bitmap) {
        Bitmap wateBitmap = BitmapUtil.viewToBitmap(watermarkView);
        if (wateBitmap != null && !wateBitmap.isRecycled()) {
            bitmap = BitmapUtil.overlayBitmap(bitmap, wateBitmap);
        }
        if (wateBitmap != null && !wateBitmap.isRecycled()) {
            wateBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Logs analytics for what the saved result contains: frame, filter, effect segments, canvas
     * ratio and background, and adjustments, each under an event name for the media kind.
     */
    public void trackSaveStats() {

        if (videoPlayer.getCurrentFrame() != null) {
            Frame f = videoPlayer.getCurrentFrame();
            AspectRatioTracker.ResourceCenterTracker.saveEditEventDetailed("边框", f.parentClass, f.category, f.name, f.free ? 0 : 1);
        }

        if (filterPanel != null && filterPanel.getSelectedEffect() != null && filterPanel.getCurrentCategory() != null) {
            AspectRatioTracker.ResourceCenterTracker.saveEditEventDetailed("滤镜", filterPanel.getCurrentCategory().displayName, filterPanel.getSelectedEffect().tag, filterPanel.getSelectedEffect().fileName, filterPanel.getSelectedEffect().free ? 0 : 1);
            Analytics.logCategoryEvent("资源统计", filterPanel.getCurrentCategory().displayName + "_" + filterPanel.getSelectedEffect().tag + "_" + filterPanel.getSelectedEffect().fileName + "_保存", "1.0");
        }

        if (videoPlayer.getSegments() != null && videoPlayer.getSegments().size() > 0) {
            for (FilterEntry entry : videoPlayer.getSegments()) {
                AspectRatioTracker.ResourceCenterTracker.saveEditEvent("特效", entry.name, entry.path, entry.index);
                Analytics.logCategoryEvent("资源统计", entry.name + "_" + entry.path + "_保存", "1.1");
            }
        }

        // Set by any adjusted item, so the summary adjust event is logged at most once.
        boolean adjusted = false;

        if (mediaInfo.isVideo()) {

            // frame
            if (videoPlayer.getCurrentFrame() != null) {
                Analytics.logEvent("相册视频_编辑主页_完成带边框");
            }

            // effect
            if (filterPanel.getSelectedEffect() != null && videoPlayer.getSegmentCount() != 0) {
                Analytics.logStatEvent("相册视频_编辑主页_完成带特效和滤镜", "1.1");
                Analytics.logStatEvent("相册视频_编辑主页_完成带滤镜", "1.0");
                Analytics.logStatEvent("相册视频_编辑主页_完成带特效", "1.1");
            }
            if (filterPanel.getSelectedEffect() != null) {
                Analytics.logStatEvent("相册视频_编辑主页_完成带滤镜", "1.0");
            }
            if (videoPlayer.getSegmentCount() != 0) {
                Analytics.logStatEvent("相册视频_编辑主页_完成带特效", "1.1");
                // Segment buckets: more than 3, then 2 or 3, then exactly 1.
                if (videoPlayer.getSegmentCount() > 3) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带多于3段特效", "1.1");
                } else if (videoPlayer.getSegmentCount() >= 2) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成1_3段特效", "1.1");
                } else if (videoPlayer.getSegmentCount() == 1) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带1段特效", "1.1");
                }
            }

            // ratio
            if (canvasPanel != null) {
                // A canvas ratio index other than 0 counts as cropped; background indices below 3
                // count as blur and the rest as colour, and identity with pickedColorBg marks a
                // picked colour.
                if (canvasPanel.selectedRatioIndex != 0) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带裁剪画幅", "1.2");
                }

                // canvas
                if (canvasPanel.currentBgIndex < 3) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带画幅模糊", "1.2");
                } else {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带画幅颜色", "1.2");
                    if (canvasPanel.currentBg == canvasPanel.pickedColorBg) {
                        Analytics.logStatEvent("相册视频_编辑主页_完成带画幅取色", "1.2");
                    }
                }
            }

            // adjust
            if (adjustPanel != null && adjustPanel.getItems() != null) {
                for (AdjustItem item : adjustPanel.getItems()) {
                    if (item.hasAdjusted) {
                        Analytics.logStatEvent("相册视频_编辑主页_完成带调节_" + item.statisticsName, "1.3");
                        adjusted = true;
                    }
                }
                if (adjusted) {
                    Analytics.logStatEvent("相册视频_编辑主页_完成带调节", "1.3");
                }
            }

            Analytics.logStatEvent("相册视频_编辑主页_完成", "1.0");
        } else {

            // One of two event-name parts, chosen by isImage(), goes into every image event below.
            String s = mediaInfo.isImage() ? "视频形式" : "图片形式";

            // frame
            if (videoPlayer.getCurrentFrame() != null) {
                Analytics.logEvent("相册图片_" + s + "_编辑主页_完成带边框");
            }

            // effect
            if (filterPanel.getSelectedEffect() != null && videoPlayer.getSegmentCount() != 0) {
                Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带特效和滤镜", "1.1");
                Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带滤镜", "1.0");
                Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带特效", "1.1");
            }

            if (filterPanel.getSelectedEffect() != null) {
                Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带滤镜", "1.0");
            }

            if (videoPlayer.getSegmentCount() != 0) {
                Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带特效", "1.1");
            }

            // ratio
            if (canvasPanel != null) {
                if (canvasPanel.selectedRatioIndex != 0) {
                    Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带裁剪画幅", "1.2");
                }

                // canvas
                if (canvasPanel.currentBgIndex < 3) {
                    Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带画幅模糊", "1.2");
                } else {
                    Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带画幅颜色", "1.2");
                    if (canvasPanel.currentBg == canvasPanel.pickedColorBg) {
                        Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带画幅取色", "1.2");
                    }
                }
            }

            // adjust
            if (adjustPanel != null && adjustPanel.getItems() != null) {
                for (AdjustItem item : adjustPanel.getItems()) {
                    if (item.hasAdjusted) {
                        Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带调节_" + item.statisticsName, "1.3");
                        adjusted = true;
                    }
                }
                if (adjusted) {
                    Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成带调节", "1.3");
                }
            }

            // Segment-count buckets are only logged for isImage() items.
            if (mediaInfo.isImage()) {
                if (videoPlayer.getSegmentCount() > 3) {
                    Analytics.logStatEvent("相册图片_视频形式_编辑主页_完成带多于3段特效", "1.1");
                } else if (videoPlayer.getSegmentCount() >= 2) {
                    Analytics.logStatEvent("相册图片_视频形式_编辑主页_完成带1_3段特效", "1.1");
                } else if (videoPlayer.getSegmentCount() == 1) {
                    Analytics.logStatEvent("相册图片_视频形式_编辑主页_完成带1段特效", "1.1");
                }
            }

            Analytics.logStatEvent("相册图片_" + s + "_编辑主页_完成", "1.0");
        }
    }

    /**
     * Renders the edited media to a new video file through an ExportDrawer that wraps the preview
     * drawer. Both media paths point to that one file, and for non-VIP users the watermark view is
     * drawn in as a bottom overlay.
     */
    private void exportVideo() {
        if (videoPlayer == null || surfaceView == null) {
            return;
        }
        String outVideoPath = MediaFileUtils.newVideoPath();
        SavedMedia savedMedia = new SavedMedia();

        if (mediaInfo.isVideo()) {
            savedMedia.isVideo = true;
        } else {
            savedMedia.isVideo = true;
            savedMedia.isVideoImage = true;
        }

        savedMedia.hasWatermarkMedia = outVideoPath;
        savedMedia.noWatermarkMedia = outVideoPath;

        videoPlayer.clearGl();
        if (!BillingHelper.isVip())
            videoPlayer.setOverlayViewBottom(watermarkView, watermarkView.getWidth(), watermarkView.getHeight());
        showSaveProgress(savedMedia);

        // Output size comes from the surface ratio. For 1920x1080 media (1.778) under a 1.0
        // surface, w and h are both 1080; under a 2.0 surface, h becomes 1920 and w 3840, before
        // CpuResolution adjusts the size.
        float sfRatio = 1.0f * surfaceView.getWidth() / surfaceView.getHeight();
        float videoRatio = 1.0f * videoPlayer.getVideoWidth() / videoPlayer.getVideoHeight();
        int w = videoPlayer.getVideoHeight(), h = Math.round(w / sfRatio);
        if (sfRatio > videoRatio) {
            h = videoPlayer.getVideoWidth();
            w = Math.round(h * sfRatio);
        }

        // The medium size is used until an earlier export has failed.
        Size size = useHighQuality ? CpuResolution.getDefaultSize(w, h) : CpuResolution.getMediumResSize(w, h);

        ExportDrawer exportDrawer = new ExportDrawer(videoPlayer);
        exportDrawer.setListener(new ExportDrawer.ExportListener() {

            // Time of the last progress post; it limits UI updates to one every 200 ms.
            private long lastPostTime = 0;

            @Override
            public void onStart() {
                // The preview listener and size come back at once; 400 ms later the dialog closes,
                // the file of a cancelled export is deleted, and preview playback resumes.
                restorePreview();
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (exportCancelled) {
                        FileUtil.deleteFile(outVideoPath);
                        exportCancelled = false;
                    }
                    resumePlayback();
                }, 400L);
            }

            @Override
            public void onSurfaceCreated() {
                // The export size is only known once the export surface exists, so it is recorded
                // into savedMedia here.
                savedMedia.width = exportDrawer.getExportWidth();
                savedMedia.height = exportDrawer.getExportHeight();

                // The decoder is sought with 1.0 for isImage() items and -1 for the rest.
                float ratio = mediaInfo.isImage() ? 1.0f : -1.0f;
                exportDrawer.seekDecoder(ratio, -1);
            }

            @Override
            public void onPrepared() {
                restorePreview();
                runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.updateProgress(100);
                    }
                });
            }

            @Override
            public void onSeek(long time, long duration) {
            }

            @Override
            public void onFrameRendered(long time, long duration) {
            }

            @Override
            public void onDrawn(long time, long duration, long seg_start, long seg_duration) {
                // Filter state and frame images follow export time in the same way they follow
                // preview time in playbackListener.
                if (filterPanel != null) {
                    filterPanel.updateExportTime(time, duration, seg_start, seg_duration);
                }
                videoPlayer.loadFrameImages(time, duration);
                long postTime = System.currentTimeMillis();
                if (postTime - lastPostTime > 200) {
                    lastPostTime = postTime;
                    // Percentage of the segment span: time 5000000 with seg_start 0 and
                    // seg_duration 10000000 gives 50.
                    int progress = (int) (1.0f * (time - seg_start) / (seg_duration - seg_start) * 100);
                    runOnUiThread(() -> {
                        if (progressDialog != null && !isActivityGone()) {
                            progressDialog.updateProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // After a failure, later exports use the default size instead of the medium one;
                // the dialog closes 400 ms later and the preview resumes.
                useHighQuality = true;
                restorePreview();
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    resumePlayback();
                }, 400L);
            }

            @Override
            public void onComplete() {
            }
        });
        // The listener is set first so the GL thread cannot report the export ready before it.
        exportDrawer.startExport(savedMedia.noWatermarkMedia, size.getWidth(), size.getHeight());


        // Cancelling a video export stops the decoder and logs the cancel; onStart then deletes the
        // partial file.
        progressDialog.setOnCancelListener(dialog -> {
            // Stopping the decoder ends the export, and the start handler then deletes the partial
            // file because this flag is set.
            exportCancelled = true;
            trackExportCancel();
            if (exportDrawer == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                return;
            }
            exportDrawer.stopDecoder();
        });

    }

    /**
     * Re-enables the transform view for the open tool and logs the cancel, with one event for
     * isImage() items and another for video.
     */
    private void trackExportCancel() {
        updateTransformEnabled();
        if (mediaInfo.isImage()) {
            Analytics.logVersionedEvent("相册图片_视频形式_编辑主页_取消导出", "1.1");
        } else {
            Analytics.logVersionedEvent("相册视频_编辑主页_取消导出", "1.0");
        }
    }

    // hands the preview back to the player after the export drawer used it
    private void restorePreview() {
        // Clearing both overlays removes the watermark view that exportVideo attached.
        if (videoPlayer != null) {
            videoPlayer.setListener(playbackListener);
            videoPlayer.resumeDecoder();
            videoPlayer.setSize(surfaceView.getWidth(), surfaceView.getHeight());
            videoPlayer.setOverlayViewBottom(null, 0, 0);
            videoPlayer.setOverlayViewTop(null, 0, 0);
        }
    }

    /**
     * Playback only resumes while the filter panel exists and the activity is alive.
     */
    public void resumePlayback() {
        if (filterPanel != null && videoPlayer != null && !isActivityGone()) {
            videoPlayer.resume();
        }
    }

    /**
     * One dialog is created on first use and reused; each call sets its type, shows it at 0,
     * installs a fresh done listener for this savedMedia and makes save and back clickable again.
     */
    private void showSaveProgress(SavedMedia savedMedia) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setShowTip(true);
        }

        // Still-image exports set IMAGE_VIDEO as the dialog type.
        if (savedMedia.isVideo()) {
            progressDialog.setExportType(MediaType.VIDEO);
        } else {
            progressDialog.setExportType(MediaType.IMAGE_VIDEO);
        }
        progressDialog.show();
        progressDialog.setDoneListener(new ProgressDialog.ExportDoneListener() {
            @Override
            public void onExportDone() {
                // 800 ms after the export is reported done, a live activity either deletes both
                // output paths after a cancel or failed write, or logs success and opens
                // SaveActivity.
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    if (isActivityGone()) return;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (exportCancelled) {
                        FileUtil.deleteFile(savedMedia.noWatermarkMedia);
                        FileUtil.deleteFile(savedMedia.hasWatermarkMedia);
                        exportCancelled = false;
                        return;
                    }

                    if (mediaInfo.isVideo()) {
                        Analytics.logEvent("相册视频_编辑主页_成功导出");
                        // A chosen canvas ratio is logged by name with ":" swapped for "_", so a
                        // name such as 4:5 becomes 4_5; otherwise the media's own size is
                        // reported.
                        if (canvasPanel != null && canvasPanel.selectedRatio != null) {
                            Analytics.logVersionedEvent("导出视频_长宽比_" + canvasPanel.selectedRatio.ratioName.replace(":", "_"), "1.2");
                        } else {
                            Size s = videoPlayer.getVideoSize();
                            AspectRatioTracker.trackAspectRatio(s.getWidth(), s.getHeight(), "导出", mediaInfo.isVideo());
                        }
                    } else if (mediaInfo.isImage()) {
                        Analytics.logEvent("相册图片_视频形式_编辑主页_成功导出");
                        if (canvasPanel != null && canvasPanel.selectedRatio != null) {
                            Analytics.logVersionedEvent("导出视频_长宽比_" + canvasPanel.selectedRatio.ratioName.replace(":", "_"), "1.2");
                        } else {
                            Size s = videoPlayer.getVideoSize();
                            AspectRatioTracker.trackAspectRatio(s.getWidth(), s.getHeight(), "导出", mediaInfo.isVideo());
                        }
                    } else {
                        Analytics.logEvent("相册图片_图片形式_编辑主页_成功导出");
                        if (canvasPanel != null && canvasPanel.selectedRatio != null) {
                            Analytics.logVersionedEvent("导出图片_长宽比_" + canvasPanel.selectedRatio.ratioName.replace(":", "_"), "1.2");
                        } else {
                            Size s = videoPlayer.getVideoSize();
                            AspectRatioTracker.trackAspectRatio(s.getWidth(), s.getHeight(), "导出", mediaInfo.isVideo());
                        }
                    }

                    openSaveActivity(savedMedia);
                }, 800);
            }
        });
        progressDialog.updateProgress(0);
        btnSave.setClickable(true);
        btnBack.setClickable(true);
    }

    /**
     * Built once, on first use, and reused afterwards.
     */
    private ConfirmDialog confirmDialog;

    private void showExitConfirm() {
        if (confirmDialog == null) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            // Leaving releases the player before finish, as the direct back path does.
            builder.setExitListener((dialog, which) -> {
                confirmDialog.dismiss();
                videoPlayer.release2();
                finish();
            });
            builder.setCancelListener((dialog, which) -> {
                confirmDialog.dismiss();
            });
            confirmDialog = builder.build();
        }
        confirmDialog.show();
    }


    /**
     * Gives filterPanel the main controls and wires three tool buttons. A button that is already
     * selected ignores clicks; the others reset the function menu, select themselves and open
     * their panel.
     */
    private void setupToolButtons() {

        functionMangerView.activity = this;

        filterPanel.mainToolsLayer = btnSave;
        filterPanel.rightToolsLayer = btnBack;
        filterPanel.progressBar = frameProgressBar;
        filterPanel.previewPlayButton = btnPlay;
        filterPanel.previewSoundButton = btnRestore;
        filterPanel.previewRotateButton = btnWithdraw;
        filterPanel.pressAndHoldHint = customToast;

        // Redo and undo start unselected, so neither can act until an effect step exists.
        btnWithdraw.setSelected(false);
        btnRestore.setSelected(false);

        btnCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnCanvas.isSelected())
                    return;

                hideFunctionMenu();

                btnCanvas.setSelected(true);
                // The first open builds the panel; later opens show its stub again and point it at
                // the frame view when a frame is set, or at the media view otherwise.
                if (canvasPanel == null) {
                    canvasPanel = new CanvasEditPanel(EditActivity.this, mediaInfo);
                } else {
                    canvasEditView.setVisibility(View.VISIBLE);
                    canvasPanel.setTransformView(videoPlayer.getCurrentFrame() == null ? videoTransView : frameTransView);

                    // The gesture tip appears only while neither layer has been transformed.
                    if (!frameTransView.isTransformed() && !videoTransView.isTransformed())
                        opToast.showGestureTip();
                    canvasPanel.updateFrameRatio();
                }
            }
        });

        btnAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnAdjust.isSelected())
                    return;

                hideFunctionMenu();

                btnAdjust.setSelected(true);
                if (adjustPanel == null) {
                    adjustPanel = new AdjustPanel(EditActivity.this);
                } else {
                    adjustViewStub.setVisibility(View.VISIBLE);
                }
            }
        });

        btnFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnFrame.isSelected())
                    return;

                hideFunctionMenu();

                btnFrame.setSelected(true);
                // The frame fragment is added to panel_container once and only shown on later
                // opens.
                if (frameEditFrag == null) {
                    frameEditFrag = FrameEditFrag.newInstance();
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    t.add(R.id.panel_container, frameEditFrag);
                    t.commit();
                } else {
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    t.show(frameEditFrag);
                    t.commit();
                }

                // With a frame set, the media under it can be moved from the frame tool.
                if (videoPlayer.getCurrentFrame() != null) {
                    videoTransView.setEnabled(true);
                }

            }
        });
    }


    /**
     * Creates the drawer, attaches both listeners and the surface, and loads the source; layout
     * waits for surfaceView.post so that the view has its measured size.
     */
    private void initPlayer(MediaItem mi) {

        videoPlayer = new PreviewDrawer();
        videoPlayer.setListener(playbackListener);
        videoPlayer.setFrameListener(drawerListener);

        videoPlayer.bindView(surfaceView);

        // Video sources get a retriever-based timeline; every other item loads as IMAGE_VIDEO.
        if (mi.isVideo()) {
            try {
                videoPlayer.setSource(MediaType.VIDEO, mi.path);

                Size size = videoPlayer.getVideoSize();
                duration = videoPlayer.getDuration();
                loadFrameThumbs(mi.path, mi.isImage());
                surfaceView.post(() -> applyPreviewSize(size));
            } catch (Exception e) {
                Log.e("===", "initDrawer: " + e);
                e.printStackTrace();
            }
        } else {
            try {
                videoPlayer.setSource(MediaType.IMAGE_VIDEO, mi.path);
                Size size = videoPlayer.getVideoSize();
                duration = videoPlayer.getDuration();
                surfaceView.post(() -> applyPreviewSize(size));

                // Items that are not isImage() have no timeline: the bar, time and play button are
                // hidden, and portrait mode is turned on.
                if (!mi.isImage()) {
                    frameProgressBar.setVisibility(View.GONE);
                    textTime.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.GONE);
                    videoPlayer.setPortraitEnabled(true);
                } else {
                    // isImage() items fill the timeline from the source path with delay set to
                    // true.
                    loadFrameThumbs(mi.path, mi.isImage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        filterPanel.renderer = videoPlayer;
    }

    /**
     * Fits the media inside the measured surface by aspect and sizes the surface, overlay and
     * media transform view to match. For a 1080x1500 surface and 1920x1080 media, 1920*1500
     * exceeds 1080*1080, so h becomes 1080*1080/1920 + 1, truncated to 608, and w stays 1080.
     */
    private void applyPreviewSize(Size size) {
        if (size == null) {
            return;
        }
        aspectRatio = 1.0f * size.getWidth() / size.getHeight();
        // fit the media into the surface view bounds
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        int vw = size.getWidth();
        int vh = size.getHeight();
        if (vw > 0 && vh > 0) {
            if (vw * h > vh * w) {
                // Adding 1 before the int cast turns a fraction such as 607.5 into 608.
                h = (int) (vh * w * 1.0f / vw + 1.0f);
            } else {
                w = (int) (vw * h * 1.0f / vh + 1.0f);
            }
        }

        AspectRatioTracker.trackAspectRatio(size.getWidth(), size.getHeight(), "导入", mediaInfo.isVideo());

        lp.height = h;
        lp.width = w;
        surfaceView.setLayoutParams(lp);
        // Later code uses screenSize as the media's own fitted ratio: touch-hold, frame removal
        // and overlay sizing.
        screenSize = new Size(w, h);

        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) overLayerView.getLayoutParams();
        lp2.width = w;
        lp2.height = h;
        overLayerView.setLayoutParams(lp2);

        ConstraintLayout.LayoutParams lp3 = (ConstraintLayout.LayoutParams) videoTransView.getLayoutParams();
        lp3.width = w;
        lp3.height = h;
        videoTransView.setLayoutParams(lp3);

        videoTransView.initSize(w, h);
        // The colour picker spans a larger area, so its offset is half the size difference on each
        // axis.
        colorPicker.setOffset((colorPicker.getWidth() - w) / 2, (colorPicker.getHeight() - h) / 2);

        // effect apply again
        overLayerView.postDelayed(() -> {
            // The reapply of the selected effect, 80 ms after layout, is skipped once the activity
            // is closing.
            if (isActivityGone()) {
                return;
            }
            if (filterPanel != null) {
                filterPanel.reapplySelectedEffect();
            }
        }, 80L);

    }

    // true when a filter, transform, frame or adjustment has been applied
    private boolean hasUnsavedEdits() {
        // Canvas transforms only count once the canvas panel exists.
        return (filterPanel != null && !filterPanel.hasNoEffect())
                || (canvasPanel != null && (frameTransView.isTransformed() || videoTransView.isTransformed()))
                || videoPlayer.getCurrentFrame() != null
                || (adjustPanel != null && adjustPanel.hasAnyAdjusted());
    }

    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Fills the timeline with thumbnails. With delay true, the path itself is added ten times on
     * the UI thread; otherwise a worker thread grabs ten frames with MediaMetadataRetriever.
     */
    final void loadFrameThumbs(String path, boolean delay) {
        frameProgressBar.setProgressListener(this.progressListener);
        final int totalCount = 10;

        if (delay) {
            frameProgressBar.post(() -> {
                for (int i = 0; i < 10; i++) {
                    frameProgressBar.addThumbnailUrl(path);
                }
            });
        } else {

            ThreadManager.getInstance().execute(() -> {
                if (isDestroyed() || isFinishing()) return;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    File file = new File(path);
                    Log.e("===", "loadFrameThumb: " + file.length() + " " + file.getTotalSpace() + " " + file.getUsableSpace());
                    mmr.setDataSource(getBaseContext(), Uri.fromFile(file));
                } catch (Exception e) {
                    // A failed setDataSource releases the retriever and tries again 1 s later;
                    // frameLoadRetries reaches 5 on the fifth failure, so at most four retries are
                    // scheduled.
                    releaseRetriever(mmr);
                    if (isDestroyed() || isFinishing()) return;
                    Log.e("====", "loadFrameThumb: " + e);
                    frameLoadRetries += 1;
                    if (frameLoadRetries < 5) {
                        ThreadManager.getInstance().postToMainDelayed(new DelayedLoadTask(this, path), 1000);
                    }
                    return;
                }
                Bitmap bitmap;

                // Sample times are the middles of ten equal slices: for duration 10000000 they run
                // 500000, 1500000 and so on up to 9500000. The loop stops early if the activity
                // closes.
                for (int i = 0; i < totalCount && !isDestroyed() && !isFinishing(); i++) {
                    long time = (long) (1.0f * duration / totalCount * (0.5 + i));
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame, which can lie away from
                    // the requested time.
                    bitmap = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap != null) {
                        // The frame is scaled to 100 by 100 and the full bitmap recycled at once,
                        // so only the small copy is posted to the UI thread.
                        Bitmap post = BitmapUtil.scaleBitmap(bitmap, 100, 100);
                        bitmap.recycle();
                        ThreadManager.getInstance().postToMain(() -> {
                            frameProgressBar.addThumbnail(post);
                        });
                    }
                }
                releaseRetriever(mmr);
            });
        }
    }

    // release() declares IOException since API 29
    public static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts failed thumbnail loads; nothing in this class resets it, so the four-retry limit
     * covers the whole life of the activity.
     */
    private int frameLoadRetries = 0;

    /**
     * Re-applies the last undone effect segment: undo becomes available, the mask and drawer step
     * forward, and the timeline jumps to the segment end. When redoSegment returns 0 nothing is
     * left to redo, and the redo button is deselected.
     */
    private void redoEdit() {
        btnWithdraw.setSelected(true);
        frameProgressBar.redoMask();
        if (videoPlayer.redoSegment() == 0) {
            btnRestore.setSelected(false);
        }

        customToast.setTextSize(12);
        customToast.setText("Redo Effect:\n" + videoPlayer.getLastSegmentPath());

        if (videoPlayer.isDecoderBusy()) {
            videoPlayer.pauseAll();
            btnPlay.setSelected(true);
        }
        frameProgressBar.setProgress(1.0f * videoPlayer.getLastSegmentEnd() / duration);
        // Video sources seek precisely and wait for onSeek to re-enable the buttons; still sources
        // request a frame and re-enable them here.
        if (mediaInfo.isVideo()) {
            videoPlayer.seek(videoPlayer.getLastSegmentEnd(), true);
        } else {
            videoPlayer.seekTo(videoPlayer.getLastSegmentEnd());
            videoPlayer.requestFrame();
            btnRestore.setClickable(true);
            btnWithdraw.setClickable(true);
        }

        // The hint fades in, then fades out after 2.5 s unless it was hidden by then or another
        // animation is running on it.
        ViewAnimator.fadeIn(customToast, 500, null);
        ThreadManager.getInstance().postToMainDelayed(() -> {
            if (customToast.getVisibility() == View.VISIBLE && customToast.getAnimation() == null)
                ViewAnimator.fadeOut(customToast, 500, null);
        }, 2500);
    }

    /**
     * Mirror of redoEdit: removes the last effect segment, enables redo and moves to that
     * segment's start; a 0 from restoreSegment deselects undo.
     */
    private void undoEdit() {
        btnRestore.setSelected(true);

        frameProgressBar.undoMask();
        if (videoPlayer.restoreSegment() == 0) {
            btnWithdraw.setSelected(false);
        }
        customToast.setTextSize(12);
        customToast.setText("Undo Effect:\n" + videoPlayer.getLastShootPath());
        if (videoPlayer.isDecoderBusy()) {
            videoPlayer.pauseAll();
            btnPlay.setSelected(true);
        }
        frameProgressBar.setProgress(1.0f * videoPlayer.getLastShootStart() / duration);
        if (mediaInfo.isVideo()) {
            videoPlayer.seek(videoPlayer.getLastShootStart(), true);
        } else {
            videoPlayer.seekTo(videoPlayer.getLastShootStart());
            videoPlayer.requestFrame();
            btnRestore.setClickable(true);
            btnWithdraw.setClickable(true);
        }
        ViewAnimator.fadeIn(customToast, 500, null);
        ThreadManager.getInstance().postToMainDelayed(() -> {
            if (customToast.getVisibility() == View.VISIBLE && customToast.getAnimation() == null)
                ViewAnimator.fadeOut(customToast, 500, null);
        }, 2500);
    }

    private MediaItem getMediaFromIntent() {
        return getIntent().getParcelableExtra("media");
    }

    /**
     * Runs on return from other screens: the panels refresh their state, and if VIP is now active
     * the banner and pro icons are removed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (FilterAndEffectPanel.resetPending && filterPanel != null) {
            filterPanel.resetFilterScroll();
        }

        if (filterPanel != null) {
            filterPanel.refreshAdapters();
        }

        if (adjustPanel != null) {
            adjustPanel.hasAnyAdjustedRefresh();
        }

        if (frameEditFrag != null) {
            frameEditFrag.refresh();
        }

        updateTransformEnabled();

        if (BillingHelper.isVip() && bannerPro != null) {
            editRootView.removeView(bannerPro);
            saveIconPro.setVisibility(View.GONE);
            iconFramePro.setVisibility(View.GONE);
            bannerPro = null;
        }
    }


    /**
     * Enables the transform view that the open tool works on; it never disables anything.
     */
    private void updateTransformEnabled() {
        if (btnCanvas.isSelected()) {
            if (videoPlayer.getCurrentFrame() == null)
                videoTransView.setEnabled(true);
            else
                frameTransView.setEnabled(true);

        } else if (btnFrame.isSelected()) {
            if (videoPlayer.getCurrentFrame() != null)
                videoTransView.setEnabled(true);
        }
    }

    /**
     * Playback is paused when the screen stops, if it was running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer.isDecoderBusy()) {
            videoPlayer.pause();
        }
    }


    /**
     * A ratio change that becomes the new aspectRatio and resets both transform views.
     */
    public void applyRatio(float ratio) {
        applyRatioLayout(ratio, false);
    }

    /**
     * Sizes the surface, frame view, media view, watermark and overlay for the given ratio. With
     * fromTouch true only the layout params change, so the stored ratio and the transform sizes
     * and scales survive and can be restored.
     */
    public void applyRatioLayout(float ratio, boolean fromTouch) {
        if (screenSize == null || isFinishing() || isDestroyed()) {
            return;
        }
        Size size = null;
        if (!fromTouch)
            aspectRatio = ratio;

        size = calcPreviewSize(ratio);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = size.getWidth();
        lp.height = size.getHeight();
        surfaceView.setLayoutParams(lp);

        // The reference shape is the frame ratio at height 1000 when a frame is set, so 1.5 gives
        // 1500x1000; otherwise it is the fitted media size.
        Frame f = videoPlayer.getCurrentFrame();
        Size s;
        if (f == null)
            s = screenSize;
        else
            s = new Size((int) (f.frameRatio * 1000), 1000);

        // computeScale returns the fraction of each preview axis that the reference shape fills.
        float[] ss = computeScale(s, size);

        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) frameTransView.getLayoutParams();
        lp2.width = size.getWidth();
        lp2.height = size.getHeight();
        frameTransView.setLayoutParams(lp2);

        if (!fromTouch) {
            frameTransView.initSize(size.getWidth(), size.getHeight());
            frameTransView.setScale(ss[0], ss[1]);
        }

        Attachment attachment;
        // A new attachment is created for the frame view on every call.
        attachment = AttachmentFactory.getInstance().createAttachment(frameTransView);

        frameTransView.setAttachment(attachment);

        ConstraintLayout.LayoutParams lp3 = (ConstraintLayout.LayoutParams) videoTransView.getLayoutParams();
        lp3.width = size.getWidth();
        lp3.height = size.getHeight();
        videoTransView.setLayoutParams(lp3);

        if (!fromTouch)
            videoTransView.initSize(size.getWidth(), size.getHeight());

        if (!fromTouch) {
            // Example: a 1080x608 screen with an 800x800 opening in a 1000x1000 frame (ratios 0.8,
            // frameRatio 1.0): 1080*800 exceeds 608*800, so ss[1] is 0.8 and ss[0] is
            // 0.8*1080/608, about 1.42.
            if (f != null) {
                videoTransView.setRatio(ss[0], ss[1]);
                // scale the video relative to the frame's opening
                if (screenSize.getWidth() * f.height > screenSize.getHeight() * f.width) {
                    ss[1] = f.heightRatio;
                    ss[0] = ss[1] * screenSize.getWidth() / (screenSize.getHeight() * f.frameRatio);
                } else {
                    ss[0] = f.widthRatio;
                    ss[1] = f.frameRatio * ss[0] * screenSize.getHeight() / screenSize.getWidth();
                }
                videoTransView.setScale(ss[0], ss[1]);
                // The media is moved to the centre of the opening, scaled by the frame view's
                // size.
                videoTransView.translateFraction(f.translateX * frameTransView.getScaleX(), f.translateY * frameTransView.getScaleY());
            } else {
                videoTransView.setScale(ss[0], ss[1]);
            }
        }

        colorPicker.setOffset((colorPicker.getWidth() - size.getWidth()) / 2, (colorPicker.getHeight() - size.getHeight()) / 2);

        ConstraintLayout.LayoutParams lp4 = (ConstraintLayout.LayoutParams) watermarkView.getLayoutParams();
        lp4.width = size.getWidth();
        lp4.height = size.getHeight();
        lp4.topMargin = 0;
        watermarkView.setLayoutParams(lp4);

        // overlayview
        int w = size.getWidth();
        int h = size.getHeight();
        // The overlay keeps the reference shape inside the preview. For ratio 1.0 with a 1.778
        // reference in a 1080x1080 preview, h becomes 1080/1.778, which is 607, and w stays 1080.
        if (s.getWidth() != 0 && s.getHeight() != 0) {
            float f_ratio = 1.0f * s.getWidth() / s.getHeight();
            if (ratio < f_ratio) {
                // fill width
                h = (int) (size.getWidth() / f_ratio);
            } else if (ratio > f_ratio) {
                w = (int) (size.getHeight() * f_ratio);
            }
        }

        ConstraintLayout.LayoutParams lp5 = (ConstraintLayout.LayoutParams) overLayerView.getLayoutParams();
        lp5.width = w;
        lp5.height = h;
        overLayerView.setLayoutParams(lp5);

        // tell effect resize
        if (filterPanel != null) {
            filterPanel.onPreviewSizeChanged(w, h);
        }

        // After layout, a missing canvas background sets retouch mode with 0.6, a blur background
        // uses its own strength, and other types leave retouch mode as it is.
        if (canvasPanel != null) {
            surfaceView.post(() -> {
                CanvasBg bg = canvasPanel.currentBg;
                if (bg == null) {
                    videoPlayer.setRetouchMode(true, 0.6f);
                    return;
                }

                if (bg.type == CanvasBg.TYPE_BLUR) {
                    videoPlayer.setRetouchMode(true, bg.blurStrength);
                }
            });
        }
    }

    /**
     * Largest size of the given ratio that fits the background view; before that view is laid out,
     * it falls back to the screen width by 72% of the real screen height. For a 1080x1400 area,
     * ratio 1.0 gives 1080x1080 and ratio 0.5 gives 700x1400.
     */
    public Size calcPreviewSize(float ratio) {
        Size preSize;
        // set default ratio
        int w = background.getWidth();
        int h = background.getHeight();
        if (h * w <= 0) {
            w = DisplayUtils.getScreenWidth();
            h = (int) (DisplayUtils.getRealScreenHeight() * 0.72);
        }

        float vw = w;
        float vh = h;
        float bg_ratio = 1.0f * vw / vh;
        if (ratio > bg_ratio) {
            // fill width
            vh = vw / ratio;
        } else {
            vw = vh * ratio;
        }

        preSize = new Size(Math.round(vw), Math.round(vh));
        return preSize;
    }

    /**
     * Fits src into bound by aspect and returns how much of each bound axis it covers, with one
     * axis staying at 1. A 1000x1000 src in 1080x1350 gives sy 1080/1350, which is 0.8, and sx 1;
     * a zero width or height returns 1 and 1.
     */
    public float[] computeScale(Size src, Size bound) {

        float sx = 1, sy = 1;
        int w = src.getWidth();
        int h = src.getHeight();

        if (w != 0 && h != 0) {
            if (bound.getHeight() * w > bound.getWidth() * h) {
                sy = bound.getWidth() * h * 1.0f / w / bound.getHeight();
            } else {
                sx = bound.getHeight() * w * 1.0f / h / bound.getWidth();
            }
        }

        return new float[]{sx, sy};
    }

    public void hideFunctionMenu() {
        if (functionMangerView != null) {
            functionMangerView.resetState();
        }
    }

    /**
     * Both layers stop taking gestures; the tool buttons and updateTransformEnabled turn them back
     * on.
     */
    public void disableTransforms() {
        videoTransView.setEnabled(false);
        frameTransView.setEnabled(false);
    }


    /**
     * Starts SaveActivity with savedMedia and a fromEdit flag; for non-video items with a selected
     * effect and the config switch on, the effect name and source path are added. Launch errors
     * are caught and only printed.
     */
    public void openSaveActivity(SavedMedia savedMedia) {
        if (isActivityGone()) {
            return;
        }

        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("savedMedia", savedMedia);

        if (ConfigManager.effectSaveEnabled && filterPanel != null && filterPanel.getSelectedEffect() != null && !mediaInfo.isVideo()) {
            intent.putExtra("effectName", filterPanel.getSelectedEffect().fileName);
            intent.putExtra("path", mediaInfo.path);
        }

        intent.putExtra("fromEdit", true);
        try {
            startActivity(intent);
        } catch (IllegalArgumentException | AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the back button: close directly without edits, confirm otherwise.
     */
    @Override
    public void onBackPressed() {
        if (!hasUnsavedEdits()) {
            videoPlayer.release2();
            finish();
        } else {
            showExitConfirm();
        }
    }

    /**
     * Views are bound first, filterPanel exists before setupToolButtons and initPlayer write into
     * it, and the player exists before the transform listeners that use it. A missing media item
     * ends the screen at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        String tag = getIntent().getStringExtra("tag");
        // "pos" defaults to 1 when the extra is absent.
        int pos = getIntent().getIntExtra("pos", 1);

        mediaInfo = getMediaFromIntent();
        if (mediaInfo == null) {
            finish();
            return;
        }

        filterPanel = new FilterAndEffectPanel(this, tag, pos, mediaInfo);

        setupToolButtons();
        disableTransforms();
        initPlayer(mediaInfo);

        initBanner();

        videoTransView.setTransformListener(videoTransListener);
        frameTransView.setTransformListener(frameTransListener);

        surfaceView.setOnTouchListener(previewTouchListener);
        // A weak reference does not keep the activity alive; onDestroy clears it.
        ActivityTracker.setCurrent(new WeakReference<>(this));

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * VIP users lose the banner view; others get a click handler that opens the purchase matching
     * the banner's current tip type.
     */
    public void initBanner() {

        if (BillingHelper.isVip()) {
            editRootView.removeView(bannerPro);
            bannerPro = null;
            return;
        }

        this.bannerPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerPro.getCurType() == 1) {
                    showFrameUnlock();

                } else if (bannerPro.getCurType() == 2) {
                    // With no adjust item selected, tip type 2 falls back to the frame unlock.
                    if (adjustPanel.getCurrentItem() == null) {
                        showFrameUnlock();
                        return;
                    }
                    Analytics.logStatEvent("内购_编辑_调节_" + adjustPanel.getCurrentItem().statisticsName + "_进入", "1.3");
                    BillingHelper.showPurchase(EditActivity.this, "内购_编辑_调节_" + adjustPanel.getCurrentItem().statisticsName + "_进入");
                }
            }
        });
    }

    /**
     * Updates the tip on every call, but only slides the banner up by 32 dp when it sits at
     * translation 0, so repeated calls do not stack the animation.
     */
    public void showBannerTip(int type) {
        if (!BillingHelper.isVip() && this.bannerPro != null) {
            this.bannerPro.setClickable(true);
            this.bannerPro.setTips(type);

            if (this.bannerPro.getTranslationY() != 0) {
                return;
            }

            int h = 32;
            saveIconPro.setVisibility(View.VISIBLE);
            bannerPro.setVisibility(View.VISIBLE);
            ViewAnimator.animateTranslationY(this.bannerPro, 200, 0, -DisplayUtils.dpToPx(h), null, 1);
        }
    }

    public void showFrameUnlock() {
        Frame f = videoPlayer.getCurrentFrame();
        if (f == null) return;

        String note = "efiko&" + "编辑" + "&" + "边框" + "&" + f.parentClass + "&" + f.category + "&" + f.name + "&" + (f.free ? 0 : 1);
        AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromEditDetailed("边框", f.parentClass, f.category, f.name, f.free ? 0 : 1);
        Analytics.logEvent("内购_编辑_边框_进入");
        List<String> list = new ArrayList<>();
        list.add(note);
        BillingHelper.showPurchaseWithNotes(this, "内购_编辑_边框_进入", list);

    }

    /**
     * Does nothing unless the pro save icon is showing and the banner exists; a paid frame keeps
     * the frame tip showing instead.
     */
    public void hideBanner() {
        if (saveIconPro.getVisibility() != View.VISIBLE) {
            return;
        }

        if (bannerPro == null) {
            return;
        }

        if (videoPlayer.getCurrentFrame() != null && !videoPlayer.getCurrentFrame().free) {
            showBannerTip(1);
            return;
        }

        this.bannerPro.setClickable(false);
        saveIconPro.setVisibility(View.GONE);
        int h = 32;
        // Slides the banner back to 0 and hides it when the animation ends.
        ViewAnimator.animateTranslationY(this.bannerPro, 200, -DisplayUtils.dpToPx(h), 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bannerPro.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, 1);
    }

    public void showToolButtons() {
        btnCanvas.setVisibility(View.VISIBLE);
        btnAdjust.setVisibility(View.VISIBLE);
        btnFilter.setVisibility(View.VISIBLE);
        btnEffect.setVisibility(View.VISIBLE);
        btnFrame.setVisibility(View.VISIBLE);
    }


    /**
     * INVISIBLE keeps the buttons' space in the layout.
     */
    public void hideToolButtons() {
        btnCanvas.setVisibility(View.INVISIBLE);
        btnAdjust.setVisibility(View.INVISIBLE);
        btnFilter.setVisibility(View.INVISIBLE);
        btnEffect.setVisibility(View.INVISIBLE);
        btnFrame.setVisibility(View.INVISIBLE);
    }


    /**
     * Only hides panels that were already created; the adjust parameter stub and the effect-adjust
     * stub may not exist yet.
     */
    public void hideAllPanels() {

        if (canvasPanel != null) {
            canvasEditView.setVisibility(View.INVISIBLE);
        }

        if (adjustPanel != null) {
            adjustViewStub.setVisibility(View.INVISIBLE);

            if (adjustPanel.paramStub != null)
                adjustPanel.paramStub.setVisibility(View.INVISIBLE);
        }

        if (filterPanel != null) {
            effectListView.setVisibility(View.INVISIBLE);
            if (filterPanel.effectAdjustStub != null)
                filterPanel.effectAdjustStub.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Releases the player if it was created, then clears the tracker and the EventBus registration
     * made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null)
            videoPlayer.release2();
        ActivityTracker.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN_ORDERED delivers on the main thread in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onFrameDelete(OnFrameDeleteEvent event) {
        videoPlayer.releaseFrameTexturesAsync();
        disableTransforms();
        // Lets the media view redraw itself again; applyFrame turns this off.
        videoTransView.setCanInvalidate(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onFrameSelected(OnFrameSelectedEvent event) {
        applyFrame(event.frame);
    }

    /**
     * Loads a frame. Video frames gather their image list, sorted by name. The first image's size
     * gives the frame ratio and the opening as fractions: an 800x800 opening at 100,100 in a
     * 1000x1000 image gives widthRatio 0.8 and translateX (100+400)/1000 - 0.5 = 0.
     */
    public void applyFrame(Frame f) {
        if (f.isVideoFrame()) {
            f.frameList = f.getVideoFrameList();
            if (f.frameList == null || f.frameList.isEmpty()) {
                Toast.makeText(getBaseContext(), "Error, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            // File.list has no fixed order; the frames play in name order.
            Collections.sort(f.frameList);
        }
        Size size = EncryptShaderUtil.instance.getImageSizeFromFullPath(f.getFrameFile(f.frameList.get(0)).getPath());

        // An unreadable size stops here with a toast, before any value is divided by it.
        if (size.getHeight() <= 0 || size.getWidth() <= 0) {
            Toast.makeText(getBaseContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            return;
        }

        f.widthRatio = f.width * 1.0f / size.getWidth();
        f.heightRatio = f.height * 1.0f / size.getHeight();
        f.translateX = (f.x + f.width / 2.0f) / size.getWidth() - 0.5f;
        f.translateY = (f.y + f.height / 2.0f) / size.getHeight() - 0.5f;
        f.frameRatio = 1.0f * size.getWidth() / size.getHeight();

        if (f.isVideoFrame()) {
            videoPlayer.setFrameVideo(f);
        } else {
            videoPlayer.setFrameWithTexture(f);
        }

        // Playback resumes if the decoder is idle.
        videoTransView.setCanInvalidate(false);
        if (!videoPlayer.isDecoderBusy())
            videoPlayer.resume();
    }

}
