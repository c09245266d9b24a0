/*
 * Shows one media item full screen, taken from the "media" intent extra: either an image loaded by
 * Glide or a video in a VideoView with play, seek and time controls. onCreate binds the views and
 * calls loadMedia, which closes the screen at once if the file is gone. Otherwise showVideo and
 * showImage both run, but each returns unless the item is its own kind, and each scales the item
 * to fit the screen less a 50 dp strip. For video, a HandlerThread polls the position every 500 ms
 * and posts seek bar and time text changes back to the UI thread. That thread is stopped on
 * destroy, or earlier in onPause when the activity is finishing.
 */
package com.prilaren.album.activity;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.album.builder.IdRes;
import app.album.builder.LayoutRes;
import app.album.builder.StringRes;
import app.album.model.MediaItem;
import com.prilaren.indieb.util.DisplayUtils;
import app.album.util.TimeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {
    private MediaItem media;

    private ImageView imageView;
    private FrameLayout videoContainer;
    private VideoView videoView;
    private AppCompatSeekBar seekBar;
    private ImageView playButton;
    private ImageView backButton;
    private TextView currentTimeText;
    private TextView durationText;
    private RelativeLayout controlsLayout;
    private RelativeLayout titleBar;

    private ImageView closeButton;

    /**
     * Background thread and handler that run the progress poll; stopUpdateThread clears both, and
     * a null handler ends the polling.
     */
    private HandlerThread updateThread;
    private Handler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(LayoutRes.activity_preview);
        getWindow().setBackgroundDrawable(null);
        // Read before bindViews, which uses it to pick the transition target.
        media = getIntent().getParcelableExtra("media");

        bindViews();
        loadMedia();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopUpdateThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            stopUpdateThread();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume because the system can clear these flags while the activity is
        // away; with immersive sticky, a swipe shows the bars only briefly.
        hideSystemUi();
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void bindViews() {
        imageView = findViewById(IdRes.image_view);
        videoContainer = findViewById(IdRes.video_container);
        videoView = findViewById(IdRes.video_view);
        seekBar = findViewById(IdRes.seek_bar);
        playButton = findViewById(IdRes.play_button);
        backButton = findViewById(IdRes.back_button);
        currentTimeText = findViewById(IdRes.current_time_text);
        durationText = findViewById(IdRes.duration_text);
        controlsLayout = findViewById(IdRes.controls_layout);
        titleBar = findViewById(IdRes.title_bar);
        closeButton = findViewById(IdRes.close_button);
        if (media.isVideo()) {
            // The shared transition name goes only on the view that will show this item, so the
            // transition animates into the video container or the image, never both.
            videoContainer.setTransitionName(getString(StringRes.transition_name));
        } else {
            imageView.setTransitionName(getString(StringRes.transition_name));
        }
        setupCloseButton();
    }

    private void showImage() {
        if (media == null || media.isVideo()) {
            return;
        }

        // The item is fitted into the screen less a 50 dp strip. If its width-to-height ratio is
        // at least that of the area, it fills the width; otherwise it fills the height. With a
        // 1080 by 1770 area (ratio about 0.61), a 2000x1000 image gets 1080x540 and a 1000x2000
        // image gets 885x1770.
        final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
        final int maxW = metrics.widthPixels;
        final int maxH = metrics.heightPixels - DisplayUtils.dpToPx(50.0F);
        final float maxRatio = 1f * maxW / maxH;

        float ratio = 1f * media.width / media.height;
        int w;
        int h;
        if (!(ratio < maxRatio)) {
            w = maxW;
            h = Math.round(w / ratio);
        } else {
            h = maxH;
            w = Math.round(h * ratio);
        }
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        imageView.setLayoutParams(lp);

        // Skipping the memory cache makes each preview decode the file again rather than reuse a
        // cached bitmap.
        RequestOptions options = new RequestOptions().skipMemoryCache(true);
        Glide.with(this).applyDefaultRequestOptions(options).load(media.getPath()).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        setupBackButton();
    }

    private void showVideo() {
        if (media == null || !media.isVideo()) {
            return;
        }
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
        int maxW = metrics.widthPixels;
        int maxH = metrics.heightPixels - DisplayUtils.dpToPx(50.0F);
        float maxRatio = 1f * maxW / maxH;

        int w;
        int h;
        // Same fitting as in showImage; afterwards the container is also centred vertically in the
        // area.
        float ratio = 1f * media.width / media.height;
        if (!(ratio < maxRatio)) {
            w = maxW;
            h = Math.round(w / ratio);
        } else {
            h = maxH;
            w = Math.round(h * ratio);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        lp.width = w;
        lp.height = h;
        // Half of the unused height: a 540 px video in a 1770 px area gets a top margin of 615.
        lp.topMargin = (int) ((maxH - h) * 0.5f);
        videoContainer.setLayoutParams(lp);
        videoContainer.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
        setupVideoPlayer();
    }

    private void loadMedia() {
        // A missing file shows a toast and closes the screen through onBackPressed, so neither
        // show method runs.
        if (!new File(media.getPath()).exists()) {
            Toast.makeText(this, getString(StringRes.file_not_found), Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        // Each method returns unless the item is its own kind, so exactly one of them does any
        // work.
        showVideo();
        showImage();
    }

    /**
     * Each run updates progress and posts itself again 500 ms later on the update thread. Polling
     * lasts until the activity is finishing or destroyed, or the handler has been cleared. The
     * handler is read into a local so that a stopUpdateThread call on the UI thread cannot null it
     * between the check and the post.
     */
    private void startProgressUpdates() {
        final Handler handler = updateHandler;
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> {
            if (isDestroyed() || isFinishing() || videoView == null) {
                return;
            }
            updateProgress(false);
            startProgressUpdates();
        }, 500);
    }

    private void setupVideoPlayer() {
        // Returning true marks every playback error as handled, so VideoView shows no error
        // dialog.
        videoView.setOnErrorListener((mp, what, extra) -> true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Playback starts as soon as the video is prepared, and the duration is
                        // only known from this point on.
                        playVideo();
                        durationText.setText(TimeUtils.formatDuration(mp.getDuration()));
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Forced because the player is no longer playing, and updateProgress would
                // otherwise skip the UI update and leave the bar short of the end.
                updateProgress(true);
                runOnUiThread(() -> playButton.setSelected(false));
            }
        });

        videoView.setVideoPath(media.getPath());

        setupPlayButton();
        setupSeekBar();
        setupBackButton();
        startUpdateThread();
    }

    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                onBackPressed();
            }
        });
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                finish();
            }
        });
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, only the time label follows the thumb; the player moves once
                    // the touch ends. Time is progress / max × duration, so 50 of 100 on a 120000
                    // ms video gives 60000 ms.
                    int seekDest = (int) (progress * 1f / seekBar.getMax() * videoView.getDuration());
                    String seekTime = TimeUtils.formatDuration(seekDest);
                    currentTimeText.setText(seekTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekDest = (int) (seekBar.getProgress() * 1f / seekBar.getMax() * videoView.getDuration());
                seekVideo(seekDest);
            }
        });
    }

    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The button state is cleared even when the player was not playing.
        playButton.setSelected(false);
    }

    private void startUpdateThread() {
        updateThread = new HandlerThread("videoUpdateThread");
        updateThread.start();

        // The handler runs on the new thread's looper, which keeps the poll off the UI thread.
        updateHandler = new Handler(updateThread.getLooper());
        startProgressUpdates();
    }

    private void stopUpdateThread() {
        if (updateThread != null) {
            // quit ends the looper without running pending posts, which stops the self-reposting
            // poll. The null checks let this run twice, from onPause and again from onDestroy.
            updateThread.quit();
            updateThread = null;
        }
        updateHandler = null;
    }

    private void playVideo() {
        if (videoView == null || videoView.isPlaying()) {
            return;
        }
        // Playback resumes from the seek bar position, not from the player's own position. Within
        // the last second it restarts instead: with max 100 and a 60000 ms video, progress 99
        // gives 59400, which is 600 ms from the end, so playback starts at 0.
        int seekDest = (int) (seekBar.getProgress() * 1f / seekBar.getMax() * videoView.getDuration());
        if (videoView.getDuration() - seekDest < 1000) {
            seekDest = 0;
        }
        try {
            videoView.seekTo(seekDest);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playButton.setSelected(true);
    }

    private void stopVideo() {
        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playButton.setSelected(false);
    }

    private void updateProgress(boolean force) {
        if (videoView == null) {
            return;
        }
        try {
            int position = videoView.getCurrentPosition();
            // Percentage of the duration, e.g. 30000 of 120000 ms gives 25; the bar receives this
            // raw value.
            int progress = (int) (position * 100f / videoView.getDuration());
            String time = TimeUtils.formatDuration(position);
            // While paused the UI is left alone, so the poll does not pull back a thumb the user
            // moved; force overrides this at completion.
            if (videoView.isPlaying() || force) {
                runOnUiThread(() -> {
                    seekBar.setProgress(progress);
                    currentTimeText.setText(time);
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void seekVideo(int position) {
        // Seeking only happens during playback; a seek made while paused takes effect later, when
        // playVideo reads the thumb position.
        if (!videoView.isPlaying()) {
            return;
        }
        try {
            videoView.seekTo(position);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
