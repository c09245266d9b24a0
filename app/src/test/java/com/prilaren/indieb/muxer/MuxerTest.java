/*
 * Checks how Muxer coordinates its two encoders. Audio reports its format on its own thread and
 * must wait until video's format arrives before the muxer starts, and a stop from either encoder
 * must release that wait. Each test ends with stopEncoding(false) to tear the muxer down.
 */
package com.prilaren.indieb.muxer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.prilaren.indieb.encoder.AudioEncoder;
import com.prilaren.indieb.encoder.VideoEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MuxerTest {

    private Muxer muxer;
    private VideoEncoder video;

    /** A muxer with a video and an audio encoder, the audio one's thread waiting in onFormatChanged. */
    private Thread audioWaitingForTheMuxer() throws Exception {
        muxer = new Muxer();
        muxer.createMuxer(File.createTempFile("export", ".mp4").getPath());
        video = new VideoEncoder(64, 64, 25, 4_000_000, muxer);
        AudioEncoder audio = new AudioEncoder(muxer);
        muxer.setEncoders(video, audio);

        Thread audioTrack = new Thread(() -> muxer.onFormatChanged(audio, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)));
        audioTrack.start();
        // The 300 ms pause gives the thread time to reach the wait, so each test begins with audio
        // blocked and the muxer not started.
        Thread.sleep(300);
        return audioTrack;
    }

    @Test
    public void startsWhenBothTracksAreAddedAndStopsWithTheLastEncoder() throws Exception {
        Thread audioTrack = audioWaitingForTheMuxer();
        assertFalse(muxer.isMuxerStarted());
        muxer.onFormatChanged(video, MediaFormat.createVideoFormat("video/avc", 64, 64));
        // The two-second bound stops a muxer that never wakes the audio thread from hanging the
        // test; the next assertion fails instead.
        audioTrack.join(2000);
        assertTrue(muxer.isMuxerStarted());

        // After one stop the muxer must stay open for the other track; only the second stop
        // releases it.
        muxer.onStopped(video);
        assertNotNull(muxer.muxer);
        muxer.onStopped(muxer.getAudioEncoder());
        assertNull(muxer.muxer);
        muxer.stopEncoding(false);
    }

    @Test
    public void anEncoderThatStopsBeforeItsTrackFreesTheOneWaiting() throws Exception {
        Thread audioTrack = audioWaitingForTheMuxer();
        muxer.onStopped(video);
        audioTrack.join(2000);
        assertFalse(audioTrack.isAlive());
        muxer.stopEncoding(false);
    }
}
