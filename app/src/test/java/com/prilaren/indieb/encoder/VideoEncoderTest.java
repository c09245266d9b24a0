/*
 * Tests how the video encoder picks its size and bitrate. A subclass records each configureFormat
 * attempt and fails any attempt above a set pixel area, as a size-limited codec would. The encoder
 * configures inside its constructor, so the attempts are already recorded when the constructor
 * returns. The area limit is static, and each test sets it before building an encoder.
 */
package com.prilaren.indieb.encoder;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /**
     * Discards all encoder output; these tests only inspect configuration.
     */
    static final BaseEncoder.EncoderCallback NO_OUTPUT = new BaseEncoder.EncoderCallback() {
        public void onData(BaseEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) {
        }

        public int onFormatChanged(BaseEncoder encoder, MediaFormat format) {
            return 0;
        }

        public void onStopped(BaseEncoder encoder) {
        }
    };

    /** Configure fails above maxArea pixels, like a device codec with a size limit. */
    static class LimitedEncoder extends VideoEncoder {
        /**
         * Static so that it is set before construction, because super(...) already calls
         * configureFormat.
         */
        static int maxArea;
        /**
         * Shared by all instances; each attempt appends {w, h, bitRate}.
         */
        static final List<int[]> tries = new ArrayList<>();

        LimitedEncoder(int w, int h, int bitRate) throws Exception {
            super(w, h, 25, bitRate, NO_OUTPUT);
        }

        @Override
        protected void configureFormat(int w, int h, int keyFrames, int frameRate, int bitRate) throws Exception {
            tries.add(new int[]{w, h, bitRate});
            // For example, 1920 * 1080 = 2,073,600 is above 1440 * 810 = 1,166,400 and throws,
            // while 1440 x 810 equals the limit and passes.
            if (w * h > maxArea) {
                throw new IllegalStateException("size not supported");
            }
            super.configureFormat(w, h, keyFrames, frameRate, bitRate);
        }
    }

    @Test
    public void oddSizesBecomeEvenAndFailedConfiguresAlternateBitrateAndSize() throws Exception {
        LimitedEncoder.maxArea = 1440 * 810;
        // Traced: 1921x1081 is made even as 1920x1080 and tried at 10 Mbps, although 2 Mbps was
        // passed, and it fails. The second try keeps 1920 wide, and the third, 1440x810, succeeds.
        LimitedEncoder encoder = new LimitedEncoder(1921, 1081, 2_000_000);

        List<int[]> tries = LimitedEncoder.tries;
        assertEquals(3, tries.size());
        assertEquals(1920, tries.get(0)[0]);
        assertEquals(1080, tries.get(0)[1]);
        assertEquals(10_000_000, tries.get(0)[2]);
        assertEquals(1920, tries.get(1)[0]);
        assertEquals(1440, tries.get(2)[0]);
        assertEquals(810, tries.get(2)[1]);
        // The fields keep the size that finally configured, not the requested one.
        assertEquals(1440, encoder.width);
        assertEquals(810, encoder.height);
        encoder.stop();
        encoder.releaseCodec();
    }

    @Test
    public void bitrateIsClampedToFourToTenMbpsButNeverBelowTheSource() throws Exception {
        LimitedEncoder.maxArea = Integer.MAX_VALUE;
        VideoEncoder encoder = new LimitedEncoder(320, 240, 1_000_000);
        // A small frame is held at the 4 Mbps floor, and 3840x2160 is capped at 10 Mbps.
        assertEquals(4_000_000, encoder.calcBitRate(25, 320, 240));
        assertEquals(10_000_000, encoder.calcBitRate(25, 3840, 2160));
        // With the source rate at 12 Mbps, the result follows the source and exceeds the 10 Mbps
        // cap.
        encoder.bitRate = 12_000_000;
        assertEquals(12_000_000, encoder.calcBitRate(25, 320, 240));
        encoder.stop();
        encoder.releaseCodec();
    }
}
