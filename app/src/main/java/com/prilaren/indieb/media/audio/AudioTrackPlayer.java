/*
 * Plays raw PCM audio that the caller pushes in. The constructor opens a streaming AudioTrack for
 * 44.1 kHz stereo 16-bit samples, play starts it, write feeds byte chunks, stopAndFlush halts it
 * and drops queued data, and release frees it. Once release sets the track to null, the other
 * calls do nothing beyond logging or reporting not ready.
 */
package com.prilaren.indieb.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTrackPlayer {
    protected AudioTrack track;
    public AudioTrackPlayer() throws Exception {
        // Uses the platform's minimum buffer size for exactly this rate, channel layout and
        // encoding. The constructor throws if the track cannot be created.
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.setStereoVolume(1, 1);
    }

    /**
     * Returns false after release, or when the platform could not initialise the track.
     */
    public synchronized boolean isReady() {
        return track != null && track.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public void play() {
        if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                track.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("AudioTrackPlayer", "play: audioTrack is null");
        }
    }

    public synchronized void release() {
        if (track != null) {
            try {
                track.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            track.release();
            track = null;
        }
    }

    public synchronized void stopAndFlush() {
        // Acts only while the track is playing. Calling flush after stop discards bytes that were
        // written but not yet played, so the next play does not resume old audio.
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                track.stop();
                track.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("AudioTrackPlayer", "play: audioTrack is null");
        }
    }

    /**
     * Writes the whole array. For this format one frame is 4 bytes (two 16-bit channels), so buf
     * should hold whole frames. An IllegalStateException from the track is printed and swallowed.
     */
    public synchronized void write(byte[] buf) {
        try {
            if (track != null) {
                track.write(buf, 0, buf.length);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
