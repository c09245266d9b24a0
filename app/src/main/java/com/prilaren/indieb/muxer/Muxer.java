/*
 * Combines the output of the video encoder and an optional audio encoder into one MPEG-4 file by
 * acting as both encoders' callback. Each encoder adds its track in onFormatChanged and blocks
 * there until the muxer starts, which happens once video and, when present, audio have added their
 * tracks; onData then writes the samples. On stop, the last ready encoder to call onStopped stops
 * and releases the MediaMuxer and notifies muxerLock, which releaseEncoders and stopEncoding may
 * wait on. Call order: createMuxer, setEncoders, releaseEncoders, then stopEncoding.
 */
package com.prilaren.indieb.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.encoder.AudioEncoder;
import com.prilaren.indieb.encoder.BaseEncoder;
import com.prilaren.indieb.encoder.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

// 音视频复用器
public class Muxer implements BaseEncoder.EncoderCallback {

    protected MediaMuxer muxer;
    /**
     * Set when an encoder's track is added and cleared again when that encoder stops.
     */
    protected volatile boolean videoReady, audioReady;
    // An encoder stopped before it added its track, so the other one waits for it no longer.
    private volatile boolean stoppedBeforeReady;
    protected long firstPresentationTimeUs = -1;    // 第一帧是录屏开始

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;

    private final Object muxerLock = new Object();

    public void setEncoders(VideoEncoder videoEncoder, AudioEncoder audioEncoder) {
        this.videoEncoder = videoEncoder;
        this.audioEncoder = audioEncoder;
    }

    /**
     * Starts both encoders' drain loops by signalling input ready. With waitForFinish it blocks up
     * to 4 s until muxerLock is notified, normally when the muxer starts. Does nothing before
     * createMuxer.
     */
    public void releaseEncoders(boolean waitForFinish) {
        if (muxer == null) {
            return;
        }
        if (videoEncoder != null) {
            videoEncoder.signalInputReady();
        }

        if (hasAudioEncoder()) {
            audioEncoder.signalInputReady();
        }

        if (waitForFinish) {
            waitForStart();
        }
    }

    public void createMuxer(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public boolean isMuxerStarted() {
        if (hasAudioEncoder()) {
            return videoReady && audioReady;
        } else {
            return videoReady;
        }
    }

    private void waitForStart() {
        synchronized (muxerLock) {
            try {
                // Returns on the first muxerLock notify or after 4000 ms, whichever comes first.
                muxerLock.wait(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public AudioEncoder getAudioEncoder() {
        return audioEncoder;
    }

    public VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    // 通知视频encoder有新输入
    public void signalVideoInput() {
        videoEncoder.signalInput();
    }

    private boolean hasAudioEncoder() {
        return audioEncoder != null;
    }

    // 有audio则需等待两者都准备就绪才启动muxer
    private void startIfReady(MediaType encoderType) {
        // 已就绪则直接返回
        if (encoderType == MediaType.AUDIO) {
            if (audioReady) {
                return;
            }

            audioReady = true;

            if (videoReady) {
                muxer.start();
                // Called only from onFormatChanged, which holds this object's monitor, so
                // notifyAll() on this is legal and wakes the other encoder waiting there.
                notifyAll();
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        } else {
            if (videoReady) {
                return;
            }

            videoReady = true;

            // Without an audio encoder, video alone starts the muxer.
            if (!hasAudioEncoder() || audioReady) {
                muxer.start();
                notifyAll();
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        }
    }

    @Override
    public synchronized void onData(BaseEncoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before the video track exists are dropped.
        if (!videoReady) {
            return;
        }

        // trackIndex comes from this encoder's onFormatChanged return, which came only after the
        // muxer started.
        muxer.writeSampleData(encoder.trackIndex, encodedData, bufferInfo);

        if (encoder == videoEncoder) {
            if (firstPresentationTimeUs == -1) {
                firstPresentationTimeUs = bufferInfo.presentationTimeUs;
            }
        }
    }

    @Override
    public synchronized int onFormatChanged(BaseEncoder encoder, MediaFormat outputFormat) {
        int index;

        // A second format change after start throws, and encodeLoop's catch then ends that
        // encoder's pass.
        if (!isMuxerStarted()) {
            // 添加轨道
            index = muxer.addTrack(outputFormat);
            startIfReady(encoder.getType());
        } else {
            throw new IllegalStateException("muxer already started");
        }

        // wait() releases the monitor so the other encoder can enter and add its track. This
        // encoder thread blocks until both tracks exist, or the other encoder stops without one.
        while (!isMuxerStarted() && !stoppedBeforeReady) {
            try {
                wait(100);
            } catch (InterruptedException e) {

            }
        }
        // If the other encoder stopped first, the index is returned even though the muxer never
        // started.
        return index;
    }

    /**
     * The muxer is stopped and released only when the last ready encoder stops. An encoder that
     * never got ready frees a waiting onFormatChanged and notifies muxerLock.
     */
    @Override
    public synchronized void onStopped(BaseEncoder encoder) {

        // 视频encoder停止
        if (encoder == videoEncoder) {
            if (!videoReady) {
                // stoppedBeforeReady is never cleared, so it also frees any later wait in
                // onFormatChanged.
                stoppedBeforeReady = true;
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
                return;
            }

            videoReady = false;

            // The muxer is finished here only if audio is absent or has already stopped; otherwise
            // the audio encoder's onStopped finishes it.
            if (!hasAudioEncoder() || !audioReady) {
                if (muxer != null) {
                    try {
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    muxer = null;

                }

                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        } else if (encoder == audioEncoder) {
            if (!audioReady) {
                stoppedBeforeReady = true;
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
                return;
            }

            audioReady = false;

            if (!videoReady) {
                if (muxer != null) {
                    try {
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    muxer = null;
                }
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        }
    }

    /**
     * stop() on each encoder makes its loop finish the stream and call onStopped. With wait, this
     * blocks up to 4 s for the resulting muxerLock notify.
     */
    public void stopEncoding(boolean wait) {
        if (videoEncoder != null) {
            videoEncoder.stop();
        }

        if (hasAudioEncoder()) {
            audioEncoder.stop();
        }

        if (wait) {
            waitForStart();
        }
    }
}
