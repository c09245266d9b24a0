/*
 * Decodes a video track through MediaDecoder and uses worker threads from ThreadManager to drive
 * frame decoding, with the decoded output reaching a SurfaceTexture. The constructor caches width,
 * height and duration, then passes itself to setFrameCallback and prepare. seekAsync and the
 * non-GL path of seekInternal start a loop that blocks on decodeLock and decodes each time
 * wakeDecoder is called; stopWaiting or release ends it. onFrameDecoded drops frames before
 * seekTargetUs and sets outputReady, which gates the frameLock notify in onFrameAvailable. Both
 * worker loops call release() when they finish, so the decoder cannot be used again afterwards.
 */
package com.prilaren.indieb.media.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.util.ValueCallback;
import com.prilaren.indieb.thread.ThreadManager;

import java.nio.ByteBuffer;

public class VideoDecoder extends MediaDecoder implements MediaDecoder.DecodeCallback, SurfaceTexture.OnFrameAvailableListener {

    private int width;
    private int height;
    private Object decodeLock = new Object();
    private Object frameLock = new Object();
    /**
     * -1 means no target; onFrameDecoded drops frames only while this is positive, so a target of
     * 0 drops nothing.
     */
    private volatile long seekTargetUs = -1;
    private volatile long syncTimeUs;
    private long durationUs2;
    /**
     * Set only by onFrameDecoded when it accepts a frame, and cleared when seekInternal starts.
     */
    private volatile boolean outputReady;
    private volatile boolean running;
    private volatile boolean released = false;

    private int trackIndex2;


    public VideoDecoder(String path, int trackIndex) throws Exception {
        super(MediaType.VIDEO, path, false);
        trackIndex2 = trackIndex;
        init();
    }

    private void init() throws Exception {
        width = super.getWidth();
        height = super.getHeight();
        durationUs2 = getDuration();
        setFrameCallback(this);
        prepare(trackIndex2, this);
    }

    public void wakeDecoder() {
        synchronized (decodeLock) {
            decodeLock.notifyAll();
        }
    }

    /**
     * Seeks and decodes up to 14 frames until one is output; returns false if none was.
     */
    public boolean seekSync(long pos) {
        synchronized (decodeLock) {
            // The pre-decrement from 15 allows at most 14 decode attempts; if none outputs a
            // frame, decodeCount ends at 0 and the method returns false. A break on !running, or
            // an exception from seekTo, leaves decodeCount above 0, so the result is true in those
            // cases.
            int decodeCount = 15;
            try {
                super.seekTo(pos);
                while (--decodeCount > 0) {
                    if (decodeNextFrame() || !running) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decodeCount > 0;
        }
    }

    public void stopWaiting() {
        // running is cleared before the notify so that woken loops see false at their check and
        // exit.
        running = false;
        synchronized (decodeLock) {
            decodeLock.notifyAll();
        }

    }

    public void advanceFrame() {
        // At end of stream or past the duration, playback wraps back to the start.
        if (isOutputEnded() || getPresentationTime() >= durationUs2) {
            seekTo(0);
        }
        // count drops only when an exception is thrown, so up to six failures are tolerated; a
        // false return without an exception retries without using up an attempt.
        int count = 5;
        do {
            try {
                if (decodeNextFrame()) {
                    break;
                }
            } catch (Exception e) {
                --count;
                e.printStackTrace();
            }
        } while (count >= 0);
    }

    @Override
    public boolean onFrameDecoded(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Drop frames before the seek target
        if (seekTargetUs > 0 && info.presentationTimeUs < seekTargetUs) {
            return false;
        }

        // This stops the decode loop in seekInternal and allows onFrameAvailable to notify
        // frameLock.
        outputReady = true;
        return true;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive after release are ignored.
        if (released) {
            return;
        }
        try {
            // updateTexImage latches the newest frame into the GL texture.
            surfaceTexture.updateTexImage();
            if (outputReady) {
                synchronized (frameLock) {
                    frameLock.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The guard makes repeated release calls return early.
        if (released) {
            return;
        }
        released = true;
        stopWaiting();
        super.release();
    }

    public void seekAsync(Integer seekToken, long pos, ValueCallback<Integer> cb) {
        // Only one worker runs at a time; a call made while running is ignored and cb is never
        // called.
        if (running) {
            return;
        }
        running = true;
        // Clearing the target makes onFrameDecoded accept every frame.
        seekTargetUs = -1;


        ThreadManager.getInstance().execute(() -> {
            if (released) {
                return;
            }
            seekSync(pos);
            if (cb != null) {
                cb.accept(seekToken);
            }


            // Decode one frame each time the decoder is woken, looping back to the start at the end
            int count = 3;
            while (running) {
                synchronized (decodeLock) {
                    try {
                        decodeLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!running) {
                        break;
                    }
                }


                // After the wrap-back, one frame is decoded straight away, so this step decodes
                // two frames in total.
                if (isOutputEnded() || getPresentationTime() >= durationUs2) {
                    seekTo(0);
                    try {
                        decodeNextFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The loop ends after four decode exceptions, because count falls from 3 to below
                // 0.
                try {
                    decodeNextFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    --count;
                    if (count < 0) {
                        break;
                    }
                }
            }

            release();
            running = false;
        });
    }

    public void seekTo2(long timeUS) {
        seekInternal(timeUS, true);
    }

    public void seekInternal(long timeUS, boolean usingGl) {
        // The time is clamped to the range zero to duration; for example, -500 becomes 0.
        long time = Math.max(0, timeUS);
        long duration = getDuration();
        seekTargetUs = Math.min(duration, time);
        running = true;
        outputReady = false;

        ThreadManager.getInstance().execute(() -> {
            if (released) {
                return;
            }

            // Because the loop breaks only when --count goes below 0, it allows up to 301 decode
            // steps. It also stops once the presentation time reaches the duration.
            int count = 300;
            while (!outputReady && running) {
                try {
                    decodeNextFrame();
                    if (--count < 0 || getPresentationTime() >= durationUs2) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (--count < 0) {
                        break;
                    }
                }
            }

            // When count < 0, the budget ran out before the target was reached; clearing the
            // target makes the next decoded frame count regardless of its time.
            if (usingGl && count < 0) {
                seekTargetUs = -1;
                try {
                    decodeNextFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            seekTargetUs = -1;
            count = 3;
            // The drift limit is one second or half the duration, whichever is smaller; for
            // example, a 4 s clip gives 1 s and a 1 s clip gives 0.5 s.
            long maxPts = Math.min(1000000, (long) (durationUs2 * 0.5f));
            while (!usingGl && running) {
                synchronized (decodeLock) {
                    try {
                        decodeLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!running) {
                        break;
                    }
                }
                // The decoder seeks again when it is ahead of syncTimeUs or further from it than
                // maxPts, since decoding can only move forward.
                if (Math.abs(getPresentationTime() - syncTimeUs) > maxPts || getPresentationTime() > syncTimeUs) {
                    seekAndFlush(syncTimeUs);
                }
                try {
                    // Up to nine frames are decoded until the presentation time is within 1 ms of
                    // syncTimeUs.
                    int decodeCount = 10;
                    while (--decodeCount > 0) {
                        if (Math.abs(getPresentationTime() - syncTimeUs) <= 1000) {
                            break;
                        }
                        decodeNextFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    --count;
                    if (count < 0) {
                        break;
                    }
                }
            }

            // The GL path waits at most 800 ms for onFrameAvailable to signal before it releases.
            if (usingGl) {
                synchronized (frameLock) {
                    try {
                        frameLock.wait(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            release();
            running = false;
        });
    }

}
