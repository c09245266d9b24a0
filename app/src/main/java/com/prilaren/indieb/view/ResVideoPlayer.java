package com.prilaren.indieb.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilaren.indieb.download.ImageLoader;

import java.util.Collections;

import core.net.server.FileUrlResolver;

/**
 * A resource card's preview: its cover image, and over it the shared video view while this card
 * holds it. The video streams from the resource server's covers folder.
 */
public class ResVideoPlayer extends FrameLayout {

    private final ImageView homepage;
    private SilentVideoView videoView;
    private String video;
    private String videoUrl;
    private boolean loadFailed;

    public ResVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        homepage = new ImageView(context);
        homepage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(homepage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setVideo(String video) {
        this.video = video;
        videoUrl = FileUrlResolver.getInstance().getFileUrl(true, "covers/" + video);
        loadFailed = false;
        play();
    }

    /**
     * A bundled cover (file:///android_asset/…) loads through Glide as it is; a server cover
     * through ImageLoader, with the user agent and its failures reported.
     */
    public void setHomepage(String coverUri) {
        if (coverUri.startsWith("file:")) {
            Glide.with(this).load(coverUri).into(homepage);
        } else {
            ImageLoader.with(this).load(coverUri).into(homepage);
        }
    }

    /**
     * Takes the video view from the card that held it and plays this card's video in it.
     */
    public void attachVideoView(SilentVideoView view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoView = view;
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setOnErrorListener((mp, what, extra) -> {
            loadFailed = true;
            return true;
        });
        play();
    }

    public void detachVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
        }
    }

    /** The name last given to setVideo, for a retry after a failed load. */
    public String getVideo() {
        return video;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    private void play() {
        if (videoView == null || videoUrl == null) {
            return;
        }
        videoView.setVideoURI(Uri.parse(videoUrl),
                Collections.singletonMap("User-Agent", FileUrlResolver.getInstance().getUserAgent()));
        videoView.start();
    }
}
