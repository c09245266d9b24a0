/*
 * Runs a MediaCodec drain loop on a pooled thread and hands encoded output to an EncoderCallback.
 * The constructor starts the loop, which parks on stateLock until signalInputReady; after that,
 * each signalInput wakes it to drain output. stop() sets stopRequested and endOfStream together,
 * so the loop drains, sends end of stream, drains again, reports onStopped and releases the codec.
 * Subclasses must create and configure codec before signalInputReady is called, because the loop
 * touches codec only after that signal.
 */
package com.prilaren.indieb.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.thread.ThreadManager;

import java.nio.ByteBuffer;

public class BaseEncoder {

    /**
     * Muxer track index, taken from the onFormatChanged return; stays -1 until the codec reports
     * its output format.
     */
    public int trackIndex = -1;
    protected MediaCodec codec;
    /**
     * stateLock guards the start/stop wait and inputLock guards the per-input wait; stop() takes
     * them in that order.
     */
    protected final Object stateLock = new Object();
    protected final Object inputLock = new Object();
    protected volatile boolean running;   // 线程在跑
    protected volatile boolean inputReady;
    protected volatile boolean stopRequested;
    protected volatile boolean endOfStream;
    private EncoderCallback callback;
    private MediaType type;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Timestamp of the last sample handed to onData; the audio end-of-stream buffer is stamped 1
     * ms after it.
     */
    private long lastPresentationTimeUs = -1;
    private int errorCount;

    public BaseEncoder(EncoderCallback callback, MediaType type) {
        this.callback = callback;
        this.type = type;

        bufferInfo = new MediaCodec.BufferInfo();
        ThreadManager.getInstance().execute(encodeLoop);

        // Gives the loop thread up to 100 ms to set running; after the timeout the constructor
        // returns even if the thread has not run yet.
        synchronized (stateLock) {
            try {
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public MediaType getType() {
        return type;
    }

    private Runnable encodeLoop = new Runnable() {
        @Override
        public void run() {
            synchronized (stateLock) {
                running = true;
                stateLock.notifyAll();
            }

            while (!stopRequested) {
                synchronized (stateLock) {
                    try {
                        while (!stopRequested && !inputReady) {
                            stateLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (stopRequested) {
                    // 未encoder的时候 stop了
                    break;
                }

                // 拿到resume信号了
                try {
                    //  循环读取-通知数据
                    while (!endOfStream) {
                        synchronized (inputLock) {
                            try {
                                inputLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each wake-up drains output until the codec has had nothing ready for 10
                        // ms.
                        drainOutput(10000);
                    }
                    drainOutput(10000);
                    sendEndOfStream();
                    // The final drain waits up to 100 ms per dequeue so the flagged last buffer
                    // can still arrive.
                    drainOutput(100000);

                } catch (Exception e) {
                    // A codec error ends this pass, but onStopped still runs so the muxer can
                    // finish.
                    errorCount += 1;
                }

                // 停止encoder
                inputReady = false;
                if (callback != null) {
                    callback.onStopped(BaseEncoder.this);
                }
            }

            // Clearing running makes canDrain false before the codec is released.
            running = false;
            releaseCodec();
        }
    };

    private void drainOutput(int timeoutUs) {
        if (callback == null) {
            return;
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (canDrain()) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // With Muxer as the callback, onFormatChanged blocks until every track is added,
                // so no sample reaches onData before the muxer starts.
                MediaFormat outputFormat = codec.getOutputFormat();
                //------------------------------------------------------------------
                // should happen only on the first time
                trackIndex = callback.onFormatChanged(this, outputFormat);
                //------------------------------------------------------------------
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    // clamp negative timestamps to zero
                    if (bufferInfo.presentationTimeUs < 0) {
                        bufferInfo.presentationTimeUs = 0;
                    }

                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                    callback.onData(this, encodedData, bufferInfo);
                }

                // The buffer goes back to the codec before the end-of-stream check, so the last
                // one is returned too.
                codec.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            }
        }
    }

    // 标记输入就绪并唤醒编码线程
    public void signalInputReady() {
        synchronized (stateLock) {
            inputReady = true;
            stateLock.notifyAll();
        }
    }

    // 外界先调用 signalInputReady, 然后输入数据
    public void signalInput() {
        synchronized (inputLock) {
            inputLock.notifyAll();
        }
    }

    private void sendEndOfStream() {
        // 通知输入完毕
        if (type == MediaType.VIDEO) {
            // Surface input has no buffers to queue, so video ends through signalEndOfInputStream.
            codec.signalEndOfInputStream();
        } else if (type == MediaType.AUDIO) {
            // While no input buffer is free, output is drained so the codec can free one. Example:
            // a last sample at 2,000,000 µs gives an EOS stamp of 2,001,000 µs.
            int inputBufferIndex = codec.dequeueInputBuffer(10000);
            while (inputBufferIndex < 0) {
                drainOutput(10000);
                inputBufferIndex = codec.dequeueInputBuffer(10000);
            }
            codec.queueInputBuffer(inputBufferIndex, 0, 0, lastPresentationTimeUs + 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    protected boolean canDrain() {
        return running && inputReady;
    }

    protected boolean isActive() {
        // Once stop() is called, queueInput drops further input.
        return !stopRequested && !endOfStream;
    }

    public void stop() {
        synchronized (stateLock) {
            stopRequested = true;
            synchronized (inputLock) {
                endOfStream = true;
                inputLock.notifyAll();
            }
            stateLock.notifyAll();
        }
    }

    /**
     * Releases encoder resources.
     */
    protected synchronized void releaseCodec() {
        if (codec != null) {
            try {
                codec.release();
                codec = null;
            } catch (Exception e) {

            }
        }

        bufferInfo = null;
    }

    /**
     * Muxer implements this: onFormatChanged returns the value stored in trackIndex, onData gets
     * each non-empty sample, and onStopped reports the end of a pass.
     */
    public interface EncoderCallback {
        void onData(BaseEncoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

        int onFormatChanged(BaseEncoder encoder, MediaFormat outputFormat);

        void onStopped(BaseEncoder encoder);
    }


}
