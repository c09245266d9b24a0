/*
 * Decodes one track of a local file: the first video track for VIDEO, and the first audio track
 * for any other type. Output either goes to a SurfaceTexture or is handed to a callback. The
 * constructor opens the file with MediaExtractor, selects the track and, for video, records the
 * duration and a list of keyframe times. prepare must then create the decoder and its output
 * surface; until then decodeFrame and decodeUntil return true without doing anything. Each decode
 * call feeds at most one sample and drains at most one output buffer, so callers loop. The seek
 * methods reposition the extractor and flush the codec, and all decode and seek methods
 * synchronise on the instance.
 */
package com.prilaren.indieb.media.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.prilaren.indieb.media.MediaType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class MediaDecoder {
    /**
     * Called for each drained non-end-of-stream buffer. Its return value decides whether that
     * frame is released to the output surface, unless decodeFrame was asked to skip or the frame
     * is before decodeUntil's target.
     */
    public interface DecodeCallback {
        boolean onFrameDecoded(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bi);
    }

    protected MediaCodec codec;
    protected MediaCodec.BufferInfo bufferInfo;
    protected int trackIndex;
    protected MediaExtractor extractor;
    /**
     * Lets release call stop only on a codec that prepare actually started.
     */
    private boolean codecStarted;
    /**
     * Set once the end-of-stream output buffer has been drained; both seek methods clear it.
     */
    private boolean outputEnded;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MediaFormat trackFormat;
    private DecodeCallback frameCallback;
    /**
     * Presentation time in microseconds of the last drained frame. It is set to durationUs at end
     * of stream, and seekTo sets it to the keyframe time it lands on.
     */
    private long presentationTime;
    private String path;
    private long durationUs;
    /**
     * Filled only for video tracks by collectSampleTimes: distinct keyframe times followed by
     * durationUs.
     */
    public List<Long> sampleTimes = new LinkedList<>();

    /**
     * Copies of the first and second sampleTimes entries. The second equals the first when the
     * list has only one entry.
     */
    private long firstSampleTime;
    private long secondSampleTime;

    /**
     * The precise flag only matters for video, where it picks the sampling step in
     * collectSampleTimes.
     */
    public static MediaDecoder create(MediaType type, String path, boolean precise) throws Exception {
        return new MediaDecoder(type, path, precise);
    }

    protected MediaDecoder(MediaType type, String path, boolean precise) throws Exception {
        this.path = path;
        extractor = new MediaExtractor();
        File file = new File(path);
        FileInputStream inputStream = new FileInputStream(file);
        try {
            FileDescriptor fd = inputStream.getFD();
            extractor.setDataSource(fd);
        } finally {
            // The stream is closed in finally, so a failing setDataSource does not leave it open.
            inputStream.close();
        }

        trackIndex = findTrack(type, extractor);
        // The extractor is released before throwing. The message says "audio" for every type other
        // than VIDEO, because findTrack searches audio tracks for those types.
        if (trackIndex < 0) {
            extractor.release();
            extractor = null;
            throw new Exception("No track found for " + (type == MediaType.VIDEO ? "video" : "audio"));
        }
        extractor.selectTrack(trackIndex);

        trackFormat = extractor.getTrackFormat(trackIndex);

        // Duration and keyframe times are read only for video. For other types durationUs stays 0.
        if (type == MediaType.VIDEO) {
            durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
            collectSampleTimes(precise);
        }

        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video" or "audio", or -1
     * if none does. For example, "video/avc" matches VIDEO.
     */
    private int findTrack(MediaType type, MediaExtractor extractor) {
        int trackIndex = -1;
        String mediaType = type == MediaType.VIDEO ? "video" : "audio";

        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mediaType)) {
                trackIndex = i;
                break;
            }
        }

        return trackIndex;
    }

    private void collectSampleTimes(boolean precise) {
        // The step is 1,000,000 µs (1 s) when precise, else 100,000,000 µs. For example, a precise
        // pass over a 3.5 s video with keyframes at 0 and 2 s seeks 0, 1, 2 and 3 s, finds times
        // 0, 0, 2 s and 2 s, and keeps [0, 2000000].
        for (long time = 0; time < durationUs; time += precise ? 1000000 : 100000000) {
            extractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            long sampleTime = extractor.getSampleTime();
            if (!sampleTimes.contains(sampleTime)) {
                sampleTimes.add(sampleTime);
            }
        }

        // If the last lookup gave a negative time (no sample there), that entry is replaced by
        // durationUs; otherwise durationUs is appended. The 3.5 s example ends as [0, 2000000,
        // 3500000].
        if (!sampleTimes.isEmpty()) {
            if (sampleTimes.get(sampleTimes.size() - 1) < 0) {
                sampleTimes.set(sampleTimes.size() - 1, durationUs);
            } else {
                sampleTimes.add(durationUs);
            }

            long test11 = sampleTimes.get(0);
            firstSampleTime = sampleTimes.get(0);
            secondSampleTime = sampleTimes.size() > 1 ? sampleTimes.get(1) : sampleTimes.get(0);
        }

        // Rewinds because the sampling loop leaves the extractor at its last seek position, and
        // decoding must start from the file's beginning.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Estimates bits per second from file size and duration. For example, 1,000,000 bytes is
     * 8,000,000 bits, and 4,000,000 µs becomes 4000 ms, giving 8,000,000 / 4000 × 1000 =
     * 2,000,000. It returns -1 for an empty path, a missing file or any exception, including
     * division by zero when the duration is under 1000 µs.
     */
    public int estimateBitrate() {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }

        long fileSize = file.length() * 8;

        try {
            long duration = getDuration();
            return (int) (fileSize / (duration / 1000) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public synchronized boolean decodeNextFrame() throws Exception {
        return decodeFrame(false);
    }

    /**
     * Feeds the next sample, if an input buffer frees up within 1000 µs, then drains one output
     * buffer. It returns false when nothing came out within 3000 µs, and true once a frame or end
     * of stream was handled. With skip set, the frame still reaches the callback but is never
     * rendered.
     */
    public boolean decodeFrame(boolean skip) throws Exception {
        synchronized (MediaDecoder.this) {
            if (codec == null) {
                return true;
            }

            int decodeInputIndex = codec.dequeueInputBuffer(1000);
            if (decodeInputIndex > -1) {
                int chunkSize;
                ByteBuffer byteBuffer = codec.getInputBuffers()[decodeInputIndex];
                chunkSize = extractor.readSampleData(byteBuffer, 0);
                // A negative size means the extractor has no samples left. Queuing an empty buffer
                // with the end-of-stream flag makes the decoder emit a matching end-of-stream
                // output later.
                if (chunkSize < 0) {
                    codec.queueInputBuffer(decodeInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    int extractorTrackIndex = extractor.getSampleTrackIndex();

                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(decodeInputIndex, 0, chunkSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            }

            int decoderStatus = 0;
            // Buffer-set and format changes carry no frame, so the loop dequeues again until it
            // gets a frame index or a timeout.
            do {
                decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 3000);

                // 多等一会儿试试
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                }
            } while (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);

            if (decoderStatus >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    presentationTime = durationUs;

                    // 解码结束，释放buffer
                    codec.releaseOutputBuffer(decoderStatus, false);
                } else {
                    presentationTime = bufferInfo.presentationTimeUs;

                    boolean doRender = false;
                    // Without a callback doRender stays false, so no frame is ever sent to the
                    // surface.
                    if (frameCallback != null) {
                        ByteBuffer byteBuffer = codec.getOutputBuffers()[decoderStatus];
                        doRender = frameCallback.onFrameDecoded(this, byteBuffer, bufferInfo);
                    }

                    if (skip) {
                        // 帧已经成功解码并丢弃，可以开始解码下一帧
                        codec.releaseOutputBuffer(decoderStatus, false);
                    } else {
                        // 可能成功解码了一个新帧，releaseOutputBuffer时可能会触发onFrameAvailable，可以立即解码下一帧
                        codec.releaseOutputBuffer(decoderStatus, doRender);
                    }
                }
            } else {
                throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + decoderStatus);
            }

            return true;
        }
    }

    /**
     * Decodes forward to a target time in microseconds. Each call returns false for a timeout, for
     * a sample from another track, or for a frame before us, which is dropped unrendered; callers
     * repeat until it returns true. For example, after seeking to 5 s and landing on a keyframe at
     * 4 s, frames from 4.0 s up to just under 5 s each return false.
     */
    public boolean decodeUntil(long us) throws Exception {
        synchronized (MediaDecoder.this) {
            if (codec == null) {
                return true;
            }

            int decodeInputIndex = codec.dequeueInputBuffer(1000);
            if (decodeInputIndex > -1) {
                int chunkSize;
                ByteBuffer byteBuffer = codec.getInputBuffer(decodeInputIndex);
                if (byteBuffer == null) {
                    return false;
                }
                chunkSize = extractor.readSampleData(byteBuffer, 0);
                if (chunkSize < 0) {
                    codec.queueInputBuffer(decodeInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    int extractorTrackIndex = extractor.getSampleTrackIndex();
                    if (extractorTrackIndex != trackIndex) {
                        return false;
                    }

                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(decodeInputIndex, 0, chunkSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            }

            int decoderStatus = 0;
            do {
                decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 3000);

                // 多等一会儿试试
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                }
            } while (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);

            if (decoderStatus >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    presentationTime = durationUs;

                    // 解码结束，释放buffer
                    codec.releaseOutputBuffer(decoderStatus, false);
                    return true;
                } else {
                    presentationTime = bufferInfo.presentationTimeUs;

                    boolean doRender = false;
                    if (frameCallback != null) {
                        ByteBuffer byteBuffer = codec.getOutputBuffers()[decoderStatus];
                        doRender = frameCallback.onFrameDecoded(this, byteBuffer, bufferInfo);
                    }

                    // The first frame at or after the target is the one that may be rendered,
                    // depending on the callback's answer.
                    if (bufferInfo.presentationTimeUs >= us) {
                        // 给纹理发送渲染信号
                        codec.releaseOutputBuffer(decoderStatus, doRender);
                    } else {
                        // 帧已经成功解码并丢弃，可以开始解码下一帧
                        codec.releaseOutputBuffer(decoderStatus, false);
                        return false;
                    }
                }
            } else {
                throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + decoderStatus);
            }

            return true;
        }
    }

    /**
     * Unlike seekTo, this works on whichever of extractor and codec exists and leaves
     * presentationTime unchanged. The flush discards samples and frames queued from before the
     * seek.
     */
    public synchronized void seekAndFlush(long us) {
        if (extractor != null) {
            try {
                extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (codec != null) {
            try {
                codec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        outputEnded = false;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    public MediaFormat getFormat() {
        return trackFormat;
    }

    public int getFormatBitrate() {
        int bitrate = -1;
        try {
            if (trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                bitrate = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitrate;
    }

    /**
     * Read from the track format on every call, so unlike durationUs it does not depend on the
     * track being video.
     */
    public long getDuration() {
        return trackFormat.getLong(MediaFormat.KEY_DURATION);
    }

    public int getHeight() {
        return trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * Returns 0 when the format carries no rotation key.
     */
    public int getRotation() {
        if (trackFormat != null && trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            return trackFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        return 0;
    }

    public int getWidth() {
        return trackFormat.getInteger(MediaFormat.KEY_WIDTH);
    }

    /**
     * Scans every track in the file, not just the selected one, and returns false after release.
     */
    public boolean hasAudioTrack() {
        if (extractor == null) {
            return false;
        }

        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                return true;
            }
        }

        return false;
    }

    public boolean isOutputEnded() {
        return outputEnded;
    }

    /**
     * Stops the codec only if it was started, and releases it in finally even when stop throws,
     * before releasing the SurfaceTexture and Surface it rendered into. Fields are nulled so
     * repeated calls do nothing.
     */
    public void release() {
        if (codec != null) {
            try {
                if (codecStarted) {
                    codec.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                codec.release();
            }
            codec = null;
            codecStarted = false;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        System.gc();
    }

    /**
     * Does nothing unless both codec and extractor exist, that is, after prepare and before
     * release. It lands on the keyframe at or before us, so seeking to 5 s with a keyframe at 4 s
     * sets presentationTime to 4,000,000.
     */
    public synchronized void seekTo(long us) {
        if (codec != null && extractor != null) {
            extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            if (codec != null) {
                try {
                    codec.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (extractor == null) {
                return;
            }
            presentationTime = extractor.getSampleTime();
            outputEnded = false;
        }
    }

    public void setFrameCallback(DecodeCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Wraps the given GL texture name in a SurfaceTexture and Surface, then creates, configures
     * and starts a decoder for the track's MIME type with that Surface as output. This must run
     * before any decode call does work.
     */
    public void prepare(int texture, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) throws IOException {
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        surface = new Surface(surfaceTexture);

        String mime = trackFormat.getString(MediaFormat.KEY_MIME);
        codec = MediaCodec.createDecoderByType(mime);
        codec.configure(trackFormat, surface, null, 0);

        codec.start();
        codecStarted = true;

        try {
            // Blocks the calling thread for 200 ms after the codec starts; an interrupt only cuts
            // the wait short.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
