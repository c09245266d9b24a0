/*
 * Plays a looping video from the app assets on this TextureView. setVideoAssetsPath drops any
 * previous player and opens the asset. It then prepares the player asynchronously, and the
 * prepared listener decides when to call start. The player and the surface can arrive in either
 * order: whichever comes second connects them, through setSurface in setVideoAssetsPath or in
 * onSurfaceTextureAvailable.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video from the assets, looping. When the asset is missing the view hides, and what lies
 * behind it stands in (a TextureView takes no background of its own).
 */
public class AssetsVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public AssetsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    /** Prepares the video; the prepared listener is called once it can start. */
    public void setVideoAssetsPath(String path) {
        release();
        // try-with-resources closes the asset descriptor once the player has taken its data
        // source.
        try (AssetFileDescriptor fd = getContext().getAssets().openFd(path)) {
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (IOException e) {
            Log.w("AssetsVideoView", "no video " + path, e);
            // Drops the player that was created before the failure, so start does nothing
            // afterwards.
            release();
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        player.setLooping(true);
        // The surface is still null if the texture is not available yet; onSurfaceTextureAvailable
        // attaches it later.
        player.setSurface(surface);
        // The listener is read when this runs, so setOnPreparedListener must be called before
        // setVideoAssetsPath.
        player.setOnPreparedListener(onPreparedListener);
        player.prepareAsync();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
