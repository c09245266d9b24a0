package com.prilaren.indieb.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * A muted, looping video view. The resource screen moves one of them between its cards; it plays
 * whenever its video is ready, unless playback was paused.
 */
public class SilentVideoView extends VideoView {

    private boolean paused;

    public SilentVideoView(Context context) {
        super(context);
        setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            mp.setLooping(true);
            if (!paused) {
                start();
            }
        });
    }

    public void pausePlayback() {
        paused = true;
        pause();
    }

    public void resumePlayback() {
        paused = false;
        start();
    }
}
