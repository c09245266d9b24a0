/*
 * Keeps one Track per sound in a list guarded by the object's lock and builds each block of output
 * from them. prepare seeks every track to a timeline position. Each readNextFrame then asks every
 * track for 1024 resampled stereo frames, sums them scaled by volume in an int buffer and packs
 * the clamped sums as little-endian 16-bit bytes. A track opens its extractor and decoder lazily
 * on its first seek or read. timeUs only decides whether a track sounds in a block; what it plays
 * is wherever its decoder stands, so reads after a prepare must advance by one block each.
 */
package com.prilaren.indieb.jni;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mixes the audio of its sounds into s16 stereo 44.1 kHz PCM. Each sound is decoded with
 * MediaExtractor and MediaCodec and resampled; the mix is the sum of the sounds times their
 * volumes, clamped to 16 bits. Outside every sound, and where a sound cannot be decoded, it gives
 * silence.
 */
public class AudioMixer {
    static final int SAMPLE_RATE = 44100;
    /**
     * At 44.1 kHz, 1024 frames last about 23.2 ms. A block is 1024 × 2 channels × 2 bytes = 4096
     * bytes.
     */
    static final int FRAMES_PER_READ = 1024;

    private final List<Track> tracks = new ArrayList<>();

    public synchronized void addSound(SoundInfo sound) {
        tracks.add(new Track(sound));
    }

    /**
     * Removes and releases every track with that id, including duplicates.
     */
    public synchronized void deleteSound(int id) {
        for (Iterator<Track> it = tracks.iterator(); it.hasNext(); ) {
            Track track = it.next();
            if (track.sound.id == id) {
                track.release();
                it.remove();
            }
        }
    }

    /**
     * Start, duration and volume take effect from the next read. A new offset is applied only by
     * the next prepare, because seek is the only place that reads it.
     */
    public synchronized void updateSound(SoundInfo sound) {
        for (Track track : tracks) {
            if (track.sound.id == sound.id) {
                track.sound = sound;
            }
        }
    }

    public synchronized int getAudioCount() {
        return tracks.size();
    }

    /**
     * Positions every sound so the next read starts at startUs on the timeline.
     */
    public synchronized void prepare(long startUs) {
        for (Track track : tracks) {
            track.seek(startUs);
        }
    }

    /**
     * The next FRAMES_PER_READ stereo frames, starting at timeUs.
     */
    public synchronized byte[] readNextFrame(long timeUs) {
        // The sums are ints, so several loud tracks can exceed 16 bits before toPcm16 clamps them.
        int[] sum = new int[FRAMES_PER_READ * 2];
        for (Track track : tracks) {
            short[] pcm = track.read(timeUs, FRAMES_PER_READ);
            // null means the track is silent for this whole block: it is outside its window or
            // failed to open.
            if (pcm != null) {
                mix(sum, pcm, track.sound.volume);
            }
        }
        return toPcm16(sum);
    }

    public synchronized void destroy() {
        for (Track track : tracks) {
            track.release();
        }
        tracks.clear();
    }

    /**
     * Stops at the shorter array. Volume 0.5 turns a sample of 1000 into 500.
     */
    static void mix(int[] sum, short[] pcm, float volume) {
        for (int i = 0; i < sum.length && i < pcm.length; i++) {
            sum[i] += Math.round(pcm[i] * volume);
        }
    }

    /**
     * The low byte comes first. A sum of 40000 clamps to 32767 and gives bytes 0xFF, 0x7F; −300
     * gives 0xD4, 0xFE.
     */
    static byte[] toPcm16(int[] sum) {
        byte[] out = new byte[sum.length * 2];
        for (int i = 0; i < sum.length; i++) {
            int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }

    /**
     * One sound's decoder. Decoded samples wait in pending (source rate and channels) until the
     * resampler takes them.
     */
    private static class Track {
        /**
         * Replaced by updateSound and read again on every read.
         */
        SoundInfo sound;
        private MediaExtractor extractor;
        private MediaCodec codec;
        /**
         * Once set, open returns false at once and never retries.
         */
        private boolean failed;
        private boolean inputDone;
        private boolean outputDone;
        /**
         * These defaults hold until open reads the track format. decodeMore replaces them when the
         * decoder reports its output format.
         */
        private int sampleRate = SAMPLE_RATE;
        private int channels = 2;
        /**
         * Interleaved samples at the source rate and channel count, not yet consumed by the
         * resampler.
         */
        private short[] pending = new short[0];
        /**
         * Fractional index, within pending, of the source frame for the next output frame.
         */
        private double sourcePos;

        Track(SoundInfo sound) {
            this.sound = sound;
        }

        private boolean open() {
            // An open track gives true and a failed one gives false, without touching the file
            // again.
            if (codec != null || failed) {
                return !failed;
            }
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(sound.path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        extractor.selectTrack(i);
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        codec = MediaCodec.createDecoderByType(mime);
                        codec.configure(format, null, null, 0);
                        codec.start();
                        return true;
                    }
                }
                // Thrown so that a file with no audio track takes the same failure path as an
                // unreadable one.
                throw new IllegalStateException("no audio track in " + sound.path);
            } catch (Exception e) {
                Log.e("AudioMixer", "open: " + e);
                // Frees any extractor or codec already created before the track is marked failed.
                release();
                failed = true;
                return false;
            }
        }

        void seek(long timeUs) {
            if (!open()) {
                return;
            }
            // Maps the timeline to a file position. A seek to 5 s for a sound starting at 2 s with
            // offset 1 s lands at 4 s in the file; before startUs the max clamps it to offsetUs.
            // SEEK_TO_PREVIOUS_SYNC lands at or before that point.
            extractor.seekTo(Math.max(0, timeUs - sound.startUs) + sound.offsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // flush drops buffers still inside the codec, and pending and sourcePos are cleared,
            // so no audio from before the seek is mixed in.
            codec.flush();
            inputDone = false;
            outputDone = false;
            pending = new short[0];
            sourcePos = 0;
        }

        short[] read(long timeUs, int frames) {
            // The window is tested only at the block's start time, so a block starting inside the
            // window plays whole, even where it runs past the end.
            if (timeUs < sound.startUs || timeUs >= sound.startUs + sound.durationUs || !open()) {
                return null;
            }
            short[] out = new short[frames * 2];
            // Source frames per output frame: 48000 Hz gives about 1.088 and 22050 Hz gives 0.5.
            double step = sampleRate * 1.0 / SAMPLE_RATE;
            for (int f = 0; f < frames; f++) {
                int index = (int) sourcePos;
                // Decodes until frames index and index + 1 are both present for the interpolation,
                // or the decoder has nothing more.
                while (pending.length / channels < index + 2 && decodeMore()) {
                }
                int available = pending.length / channels;
                if (index >= available) {
                    // When the source runs out, the rest of out stays zero, which is silence.
                    break;
                }
                double frac = sourcePos - index;
                // At the last available frame next equals index, so the value is not interpolated
                // past the end.
                int next = Math.min(index + 1, available - 1);
                for (int c = 0; c < 2; c++) {
                    // A mono source feeds channel 0 to both outputs. Sources with more than two
                    // channels give only their first two.
                    int ch = Math.min(c, channels - 1);
                    double a = pending[index * channels + ch];
                    double b = pending[next * channels + ch];
                    out[f * 2 + c] = (short) Math.round(a + (b - a) * frac);
                }
                sourcePos += step;
            }
            // Drops the consumed frames and keeps the fraction. At 48000 Hz sourcePos ends near
            // 1114.56, so 1114 frames are dropped and 0.56 is kept.
            int used = Math.min((int) sourcePos, pending.length / channels);
            short[] rest = new short[pending.length - used * channels];
            System.arraycopy(pending, used * channels, rest, 0, rest.length);
            pending = rest;
            sourcePos -= used;
            return out;
        }

        /**
         * Feeds the codec and takes one output buffer; false once the stream has ended or the
         * codec gives nothing.
         */
        private boolean decodeMore() {
            // After the end-of-stream buffer has come out, there is nothing more to decode.
            if (outputDone) {
                return false;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Up to 20 rounds, each waiting up to 10 ms for an input buffer and 10 ms for output,
            // so one call can block for about 400 ms before giving up.
            for (int tries = 0; tries < 20; tries++) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // The extractor has no more samples, so an empty buffer flagged
                            // end-of-stream tells the decoder to drain.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Rate and channels come from the decoder's real output, which can differ from
                    // the container's format.
                    MediaFormat format = codec.getOutputFormat();
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // The output is read as 16-bit little-endian samples, the decoders' default
                    // PCM encoding.
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    short[] joined = new short[pending.length + samples.remaining()];
                    System.arraycopy(pending, 0, joined, 0, pending.length);
                    samples.get(joined, pending.length, samples.remaining());
                    pending = joined;
                    // Handed back only after copying, because the codec reuses the buffer.
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    // One output buffer per call, even an empty end-of-stream one.
                    return true;
                }
            }
            return false;
        }

        /**
         * stop can throw, for example on a codec that never started. It is caught so that release
         * and the extractor's release still run. open also calls this on failure, when either
         * field may still be null.
         */
        void release() {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }
    }
}
