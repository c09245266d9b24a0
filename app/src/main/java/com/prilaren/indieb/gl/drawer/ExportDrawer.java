/*
 * Renders the preview drawer's video a second time, into a video encoder, to export it to a file.
 * On the GL thread, startExport takes over the preview's player, builds a Muxer with a video
 * encoder and an optional audio encoder, and wraps the encoder's input surface in an EGL surface.
 * As the player runs, onFrame draws each frame into that surface at the export size and
 * encodeFrame stamps and submits it, while onAudioData feeds decoded sound to the audio encoder.
 * On completion or stop, encoding ends and the ExportListener is told once and then dropped.
 * encodeFrame and releaseRecorder share one lock.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.util.Log;
import android.util.Size;

import com.prilaren.indieb.egl.core.Dimension;
import com.prilaren.indieb.egl.core.EglWindowSurface;
import com.prilaren.indieb.encoder.AudioEncoder;
import com.prilaren.indieb.encoder.VideoEncoder;
import com.prilaren.indieb.media.decode.VideoPlayer;
import com.prilaren.indieb.muxer.Muxer;
import com.prilaren.indieb.util.CropRectCalculator;

import java.nio.ByteBuffer;

public class ExportDrawer implements VideoPlayer.PlayerListener {

    /**
     * Supplies the player, the EGL context, the GL thread and the draw call used for export.
     */
    private PreviewDrawer previewDrawer;
    private VideoPlayer decoder;

    /**
     * Window surface over the video encoder's input; whatever is drawn while it is current goes to
     * the encoder.
     */
    private EglWindowSurface encoderSurface;
    private Muxer recorder;
    /**
     * Shared by encodeFrame and releaseRecorder, so signalling video input and stopping encoding
     * never run at the same time.
     */
    private final Object lock = new Object();

    /**
     * Created anew on each startExport and null before the first one, which is why the size
     * getters return 0 until then.
     */
    private Dimension exportSize;
    private ExportListener listener;

    public ExportDrawer(PreviewDrawer previewDrawer) {
        this.previewDrawer = previewDrawer;
    }

    /**
     * Takes over the preview's player. This drawer becomes its listener, so playback events now
     * arrive here instead of at PreviewDrawer, and the volume is set to 1.
     */
    private void prepareDecoder() throws Exception {
        decoder = previewDrawer.getDecoder();
        decoder.setListener(this);
        decoder.setVolume(1);
        int width = decoder.getWidth();
        int height = decoder.getHeight();
        if (decoder.getRotation() % 180 != 0) {
            width = decoder.getHeight();
            height = decoder.getWidth();
        }
    }

    /**
     * Must run after prepareRecorder, which creates the encoder whose input surface is wrapped
     * here. The surface uses the preview's EGL context, so the preview's GL resources draw into it
     * once it is current. The preview's own listener is cleared, and its draw size becomes the
     * export size.
     */
    private void startEncoder() throws Exception {
        encoderSurface = new EglWindowSurface(previewDrawer.getGlContext(), recorder.getVideoEncoder().getInputSurface(), false);
        encoderSurface.makeCurrent();
        previewDrawer.setListener(null);
        previewDrawer.setSize(exportSize.width, exportSize.height);
    }

    /**
     * Takes the bitrate from the source format, or from an estimate when the format reports -1;
     * the frame rate is fixed at 25. On failure, any codec and muxer made so far are stopped and
     * recorder is cleared before the exception is rethrown.
     */
    private void prepareRecorder(String path, int width, int height, boolean hasAudio) throws Exception {
        VideoEncoder videoEncoder = null;
        try {
            recorder = new Muxer();
            recorder.createMuxer(path);
            int rate = decoder.getFormatBitrate();
            if (rate == -1) {
                rate = decoder.estimateBitrate();
            }
            videoEncoder = new VideoEncoder(width, height, 25, rate, recorder);
            AudioEncoder audioEncoder = null;
            if (hasAudio) {
                audioEncoder = new AudioEncoder(recorder);
            }
            recorder.setEncoders(videoEncoder, audioEncoder);
            recorder.releaseEncoders(false);
            // Copies the size back from the encoder, so later draws use the encoder's dimensions
            // rather than the requested ones.
            exportSize.width = videoEncoder.width;
            exportSize.height = videoEncoder.height;
            Size videoSize = decoder.getVideoSize();
            float ratio = videoSize.getWidth() * 1.0f / videoSize.getHeight();
            Rect rect = CropRectCalculator.fitRectForRatio(exportSize.width, exportSize.height, ratio);
        } catch (Exception e) {
            if (recorder != null) {
                if (videoEncoder == null) {
                    recorder.stopEncoding(false);
                    recorder = null;
                } else {
                    videoEncoder.releaseCodec();
                    recorder.stopEncoding(false);
                    recorder = null;
                }
            }
            throw e;
        }
    }

    private void releaseEncoderSurface() {
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    /**
     * Runs on the GL thread and needs a prepared export. The player is rewound to 0 together with
     * the preview videos, and then playback is requested with the given volume and position.
     */
    public void seekDecoder(final float volume, final long position) {
        runOnGlThread(() -> {
            if (decoder == null || recorder == null) {
                Log.e("VideoExportDrawer", "run: videoDecoder is null");
                return;
            }
            decoder.seekTo(0);
            previewDrawer.rewindVideos();
            decoder.requestPlay(false, volume, position);
        });
    }

    /**
     * A stopped player ends the export without success. The listener hears it through onStart and
     * is then dropped, so it gets no further callbacks.
     */
    @Override
    public void onStop() {
        if (listener != null) {
            listener.onStart();
            listener = null;
        }
        releaseRecorder(false);
    }

    /**
     * Each progress step pauses the preview's other videos and passes the progress to the export
     * listener as onDrawn.
     */
    @Override
    public void onPositionChanged(long position, long duration, long frame, long total) {
        if (previewDrawer != null) {
            previewDrawer.pauseVideos();
        }
        if (listener != null) {
            listener.onDrawn(position, duration, frame, total);
        }
    }

    @Override
    public void onSeekDone(long time, long totalTime, long frame, long total) {

    }

    @Override
    public void onSeek(long position, long duration, long current, long total) {

    }

    @Override
    public void onPreview(long position, long duration, long frame, long total) {

    }

    /**
     * Stops encoding with success set to true before onPrepared tells the listener. The listener
     * is then dropped, so it hears about the end only once.
     */
    @Override
    public void onComplete() {
        releaseRecorder(true);
        if (listener != null) {
            listener.onPrepared();
            listener = null;
        }
    }

    /**
     * Sends sound to the encoder only when the source had audio; errors are logged, not thrown.
     */
    @Override
    public void onAudioData(byte[] sound, long pts) {
        try {
            if (recorder.getAudioEncoder() != null)
                recorder.getAudioEncoder().queueInput(sound, sound.length, pts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResumed() {
        if (previewDrawer != null)
            previewDrawer.rewindVideos();
    }

    @Override
    public void onBeforeStep() {

    }

    /**
     * Called for each decoded frame. It makes the encoder surface current, latches the frame into
     * the texture, draws at the export size and submits the result with the frame's timestamp.
     */
    @Override
    public void onFrame(SurfaceTexture texture, long timestamp) {
        try {
            encoderSurface.makeCurrent();
            texture.updateTexImage();
            previewDrawer.draw(exportSize.width, exportSize.height);
            encodeFrame(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {

    }

    /**
     * Returns quietly if no encoder surface exists. The presentation time has to be set before
     * swapBuffers, because swapBuffers is the call that hands the frame to the encoder.
     */
    public void encodeFrame(long timestamp) throws Exception {
        if (encoderSurface == null) {
            Log.e("VideoExportDrawer", "notifyEncoder: encoderInputSurface is null");
            return;
        }
        Log.e("VideoExportDrawer", "notifyEncoder: " + timestamp);
        encoderSurface.setPresentationTime(timestamp);
        synchronized (lock) {
            recorder.signalVideoInput();
        }
        encoderSurface.swapBuffers();
    }

    public void stopDecoder() {
        runOnGlThread(() -> {
            if (decoder != null) {
                decoder.requestStop();
            }
        });
    }

    public void runOnGlThread(Runnable runnable) {
        if (previewDrawer == null) {
            return;
        }
        previewDrawer.runOnGlThread(runnable);
    }

    /**
     * Runs entirely on the GL thread. A requested size is used only when width*height is positive:
     * 1280x720 gives 921600 and replaces the default, while 0x720 gives 0 and keeps the
     * no-argument Dimension values. If the recorder fails, onComplete is reported first, then the
     * outer catch also reports onError and releases everything. On success the listener gets
     * onSurfaceCreated.
     */
    public void startExport(String path, int width, int height) {
        runOnGlThread(() -> {
            try {
                exportSize = new Dimension();
                prepareDecoder();
                if (width * height > 0) {
                    exportSize.width = width;
                    exportSize.height = height;
                }
                try {
                    prepareRecorder(path, exportSize.width, exportSize.height, decoder.hasAudio());
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                    throw e;
                }
                startEncoder();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
                releaseRecorder(false);
                return;
            }
            if (listener != null) {
                listener.onSurfaceCreated();
            }
        });
    }

    /**
     * Used by the end-of-playback callbacks and by a failed start. Stopping runs under the lock,
     * and the encoder surface is released afterwards.
     */
    public void releaseRecorder(boolean success) {
        synchronized (lock) {
            if (recorder != null) {
                recorder.stopEncoding(success);
            }
        }
        releaseEncoderSurface();
    }

    public int getExportWidth() {
        return exportSize != null ? exportSize.width : 0;
    }

    public int getExportHeight() {
        return exportSize != null ? exportSize.height : 0;
    }

    public void setListener(ExportListener exportListener) {
        listener = exportListener;
    }

    /**
     * Adds onComplete, which startExport calls when the recorder cannot be set up.
     */
    public abstract static class ExportListener extends DrawerAdapter {
        public abstract void onComplete();
    }

}
