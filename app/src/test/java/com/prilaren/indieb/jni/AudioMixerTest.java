/*
 * Tests the mixer's volume-scaled summing of short samples into an int accumulator, the conversion
 * to clamped little-endian 16-bit PCM, and that a read with no sounds returns zeros rather than
 * null.
 */
package com.prilaren.indieb.jni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioMixerTest {

    private static short sample(byte[] pcm, int i) {
        // Masks the low byte and sign-extends the high byte, reading little-endian signed samples.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void soundsAreSummedByVolumeAndClampedToSixteenBits() {
        int[] sum = new int[4];
        AudioMixer.mix(sum, new short[]{1000, -1000, 30000, -30000}, 1f);
        AudioMixer.mix(sum, new short[]{500, 500, 10000, -10000}, 0.5f);
        byte[] pcm = AudioMixer.toPcm16(sum);

        assertEquals(8, pcm.length);
        // 1000 + 500 * 0.5 = 1250, and -1000 + 250 = -750; 30000 + 5000 = 35000 clamps to 32767,
        // and -35000 clamps to -32768.
        assertEquals(1250, sample(pcm, 0));
        assertEquals(-750, sample(pcm, 1));
        assertEquals(Short.MAX_VALUE, sample(pcm, 2));
        assertEquals(Short.MIN_VALUE, sample(pcm, 3));
    }

    @Test
    public void withoutPlayableSoundsAReadGivesSilenceNotNull() {
        AudioMixer mixer = new AudioMixer();
        byte[] pcm = mixer.readNextFrame(0);
        // Four bytes per frame, all zero.
        assertEquals(AudioMixer.FRAMES_PER_READ * 4, pcm.length);
        for (byte b : pcm) {
            assertEquals(0, b);
        }
    }
}
