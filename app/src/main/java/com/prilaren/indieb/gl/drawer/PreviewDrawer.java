/*
 * Plays a video or image source on screen through GL and passes playback events on to a
 * DrawerListener. The constructor starts a GLHandler. setSource makes a VideoPlayer and posts GL
 * setup and texture binding to the GL thread, where they run after context creation because the
 * queue keeps its order. Decoded frames arrive in onFrame and are queued to the GL thread, which
 * calls onFrameAvailable2 to latch the texture and draw; sound goes to an AudioTrackPlayer.
 * SurfaceHolder callbacks pass the view's Surface to GLHandler, and seeks run on a separate
 * thread. ExportDrawer reuses this drawer's player, context, thread and draw call.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.prilaren.indieb.egl.core.Dimension;
import com.prilaren.indieb.egl.core.EglCore;
import com.prilaren.indieb.filter.chain.FilterChain;
import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.media.audio.AudioTrackPlayer;
import com.prilaren.indieb.media.decode.VideoPlayer;
import com.prilaren.indieb.util.CropRectCalculator;
import com.prilaren.indieb.view.SimpleSurfaceView;

import java.nio.ByteBuffer;

public class PreviewDrawer extends BaseDrawer
        implements VideoPlayer.PlayerListener, SurfaceHolder.Callback, GLHandler.GLCallback {

    private GLHandler glHandler;

    /**
     * Created lazily by ensureSeekThread, so seek work runs away from the GL thread.
     */
    private Handler seekHandler;
    private HandlerThread seekThread;
    private AudioTrackPlayer audioWriter;

    private com.prilaren.indieb.gl.drawer.DrawerListener listener;

    /**
     * Starts true and turns false only after the GL resources and filter chain exist; while it is
     * true, frames and sound from the player are dropped. It is volatile because it is written on
     * the GL thread and read in player callbacks.
     */
    private volatile boolean stopped = true;
    private boolean frameBusy; //第二个处理帧的任务必须等到第一个处理完成之后才可以执行

    public PreviewDrawer() {
        initGlHandler();
    }

    private void onStopped() {
        super.release();
    }

    private void ensureSeekThread() {
        if (seekHandler == null) {
            seekThread = new HandlerThread("SeekThread");
            seekThread.start();
            seekHandler = new Handler(seekThread.getLooper());
        }
    }

    /**
     * Posted to the GL thread because GL resources need the current context. stopped is cleared
     * only after the filter chain exists, so onFrame cannot trigger a draw before then.
     */
    private void initDecoder() {
        runOnGlThread(() -> {
            initGlResources();
            filterChain = new FilterChain(this);
            stopped = false;
        });
    }

    private void initGlHandler() {
        glHandler = new GLHandler();
        glHandler.setCallback(this);
        glHandler.startGlThread();
    }

    /**
     * Releases any earlier writer first. A new one is made only when the source has audio, so
     * audioWriter stays null for silent sources; failures are logged and leave no writer.
     */
    private void initAudioWriter() {
        try {
            releaseAudioWriter();
            if (decoder.hasAudio()) {
                audioWriter = new AudioTrackPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAudioWriter() {
        if (audioWriter != null) {
            audioWriter.stopAndFlush();
            audioWriter.release();
            audioWriter = null;
        }
    }

    /**
     * Runs on the GL thread after initDecoder's task, since it binds inputTexture, which
     * initGlResources prepares. A player that is already attached is left alone, so repeated calls
     * do not rebind it.
     */
    private void prepareDecode() {
        runOnGlThread(() -> {
            if (decoder == null) {
                Log.e("VideoPreviewDrawer", "prepareDecode: VideoDecoder is null");
                return;
            }
            if (decoder.isAttached()) {
                return;
            }
            try {
                decoder.setListener(this);
                decoder.bindTexture(inputTexture);
            } catch (Exception e) {
                Log.e("VideoPreviewDrawer", "prepareDecoder: decoder prepare failed");
                e.printStackTrace();
            }
        });
    }

    private void releaseDecoder() {
        if (decoder != null) {
            decoder.requestStop();
            decoder.cancel();
            decoder = null;
        }
    }

    //上一帧处理完成前忽略新的请求
    public void requestFrame() {
        // Parsed as (decoder present and seeking) || frameBusy. frameBusy is cleared once a draw
        // has run.
        if (decoder != null && decoder.isSeeking() || frameBusy) {
            return;
        }
        frameBusy = true;
        // The posted task asks GLHandler for a frame with no texture, so the cached texture is
        // redrawn on the GL thread. frameBusy stays set until onFrameAvailable2 has run.
        runOnGlThread(() -> glHandler.requestFrame(null));
    }

    /**
     * Like requestFrame but ignores frameBusy, so several redraws can be queued back to back.
     */
    public void requestRedraw() {
        if (decoder != null && decoder.isSeeking()) {
            return;
        }
        runOnGlThread(() -> glHandler.requestFrame(null));
    }

    /**
     * Makes this drawer the player's listener again, clears buffered sound and sets the volume to
     * 1, for example after ExportDrawer has set itself as the listener.
     */
    public void resumeDecoder() {
        if (decoder == null) {
            return;
        }
        decoder.setListener(this);
        decoder.clearSounds();
        decoder.setVolume(1);
    }

    @Override
    protected void onDrawPrepare() {

    }

    public void seekTo(final long position) {
        if (decoder == null) {
            return;
        }
        decoder.seekTo(position);
    }

    /**
     * Turns a 0-100 percentage into a float, so 50 gives 0.5f. Dividing by 100f keeps this a float
     * division, whereas 50 / 100 would give 0.
     */
    public void setProgress(int progress) {
        setFilterValue(progress / 100f, 2);
    }

    public void setListener(com.prilaren.indieb.gl.drawer.DrawerListener drawerListener) {
        this.listener = drawerListener;
    }

    @Override
    public void runOnGlThread(Runnable runnable) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(runnable);
    }

    /**
     * drawViewport covers the whole view, while viewWidth and viewHeight get a rectangle fitted to
     * the video's aspect ratio; a 1920x1080 video, for example, gives a ratio near 1.778.
     */
    public void setSize(int viewWidth, int viewHeight) {
        drawViewport = new Dimension(0, 0, viewWidth, viewHeight);
        Size videoSize = getVideoSize();
        float sourceRatio = videoSize.getWidth() * 1f / videoSize.getHeight();
        Rect rect = CropRectCalculator.fitRectForRatioWithTolerance(
                viewWidth,
                viewHeight,
                sourceRatio,
                0.001f
        );
        this.viewWidth = rect.width();
        this.viewHeight = rect.height();
        setScale(1);
    }

    /**
     * Everything runs in one GL task. stopped is set first so that late frames and sound are
     * dropped, then seeks, sound, the player and BaseDrawer state are released. clearGl cancels
     * every queued GL message, so requestDestroy has to come after it, or the destroy message
     * would be removed too.
     */
    public void release2() {
        runOnGlThread(() -> {
            stopped = true;
            removeSeekCallbacks();
            //释放线程
            if (seekThread != null) {
                seekThread.quit();
                seekThread = null;
            }
            //释放播放器
            releaseAudioWriter();
            if (decoder != null) {
                decoder.requestStop();
                decoder.cancel();
                decoder = null;
            }
            clearGl();
            onStopped();
            if (glHandler != null) {
                glHandler.requestDestroy();
            }
        });
    }

    @Override
    public void onSurfaceCreated() {
        Log.d("VideoPreviewDrawer", "onGLSurfaceCreated: ");
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    /**
     * Runs on the GL thread for each frame request. updateTexImage latches the newest decoded
     * frame into the texture, and its transform matrix is read before drawing to the full
     * viewport.
     */
    @Override
    public void onFrameAvailable2(SurfaceTexture texture) {
        try {
            texture.updateTexImage();
            texture.getTransformMatrix(transformMatrix);
            draw(drawViewport.width, drawViewport.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after a draw that failed too, so requestFrame opens again.
        frameBusy = false;
    }

    @Override
    public void onSurfaceDestroyed() {
        Log.d("VideoPreviewDrawer", "onGLSurfaceDestroyed: ");
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
    }

    /**
     * Cancels pending seeks and interrupts any seek in progress before restarting sound. The
     * player is started only when it is stopped.
     */
    public void resume() {
        removeSeekCallbacks();
        if (decoder != null) {
            decoder.interruptSeek();
        }
        if (audioWriter != null) {
            audioWriter.play();
        }
        if (decoder != null && decoder.isStopped()) {
            decoder.play(1, true);
        }
    }

    /**
     * Unlike pauseAll, this also drops queued GL work and resets frameBusy.
     */
    public void pause() {
        if (audioWriter != null) {
            audioWriter.stopAndFlush();
        }
        if (decoder != null) {
            decoder.requestStop();
        }
        clearGl();
    }

    /**
     * frameBusy has to be reset here because the cancelled frame message was the one that would
     * have cleared it; otherwise requestFrame would ignore every later call.
     */
    public void clearGl() {
        if (glHandler == null) {
            return;
        }
        glHandler.cancelMessages();
        frameBusy = false;
    }

    public void removeSeekCallbacks() {
        if (seekHandler == null) {
            return;
        }
        seekHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the newest seek runs, because pending ones are removed before posting. Nothing happens
     * while the player is playing. A target within one frame interval of the current position is
     * skipped unless seekAnyway is set: position 1000, time 1020 and interval 40 give a gap of 20,
     * so no seek.
     */
    public void seek(long time, boolean seekAnyway) {
        ensureSeekThread();
        removeSeekCallbacks();
        seekHandler.post(() -> {
            VideoPlayer player = decoder;
            if (player == null || !player.isStopped()) {
                return;
            }
            long diff = player.getPosition();
            if (Math.abs(time - diff) < player.getFrameInterval() && !seekAnyway) {
                return;
            }
            player.seekPrecise(time, seekAnyway);
        });
    }

    public boolean isDecoderBusy() {
        return decoder != null && decoder.isSeeking();
    }

    public long getCurrentPosition() {
        return decoder != null ? decoder.getPosition() : 0;
    }

    public long getDuration() {
        return decoder != null ? decoder.getDuration() : 0;
    }

    public int getVideoWidth() {
        return decoder != null ? decoder.getWidth() : 0;
    }

    public int getVideoHeight() {
        return decoder != null ? decoder.getHeight() : 0;
    }

    public Size getVideoSize() {
        return decoder != null ? decoder.getVideoSize() : new Size(0, 0);
    }

    public VideoPlayer getDecoder() {
        return decoder;
    }

    public void pauseAll() {
        if (audioWriter != null) {
            audioWriter.stopAndFlush();
        }
        if (decoder != null) {
            decoder.requestStop();
        }
    }

    /**
     * Frames from the player go straight to GLHandler with their texture rather than through
     * requestFrame, so frameBusy does not throttle them.
     */
    @Override
    public void onFrame(SurfaceTexture texture, long timestamp) {
        if (stopped) {
            return;
        }
        if (glHandler != null) {
            glHandler.requestFrame(texture);
        }
    }

    @Override
    public void onVideoBuffer(ByteBuffer use, MediaCodec.BufferInfo bufferInfo) {

    }

    @Override
    public void onContextCreated() {
        Log.d("VideoPreviewDrawer", "onGLContextCreated: ");
        if (listener != null) {
            listener.onContextCreated();
        }
    }

    /**
     * Copies audioWriter into a local because releaseAudioWriter may null the field while this
     * runs. Sound is written only once the writer reports ready.
     */
    @Override
    public void onAudioData(byte[] sound, long pts) {
        if (stopped) {
            return;
        }
        AudioTrackPlayer writer = audioWriter;
        if (writer != null && writer.isReady()) {
            try {
                writer.write(sound);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onContextDestroyed() {
        Log.d("VideoPreviewDrawer", "onGLContextShutdown: ");
        if (listener != null) {
            listener.onContextShutdown();
        }
    }

    /**
     * Player events reach the listener under different names; a stop is reported as onStart.
     */
    @Override
    public void onStop() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Each position update wakes the other decoders before reporting draw progress as onDrawn.
     */
    @Override
    public void onPositionChanged(long position, long duration, long frame, long total) {
        wakeDecoders();
        if (listener != null) {
            listener.onDrawn(position, duration, frame, total);
        }
    }

    /**
     * Moves the other videos to the seek position and reports it as onFrameRendered.
     */
    @Override
    public void onSeek(long position, long duration, long current, long total) {
        seekVideos(position);
        if (listener != null) {
            listener.onFrameRendered(position, duration);
        }
    }

    /**
     * Preview positions are reported through onPositionChanged.
     */
    @Override
    public void onPreview(long position, long duration, long frame, long total) {
        if (listener != null) {
            listener.onPositionChanged(position, duration);
        }
    }

    /**
     * A finished seek moves the other videos as well, then is reported as onSeek.
     */
    @Override
    public void onSeekDone(long time, long totalTime, long frame, long total) {
        seekVideos(time);
        if (listener != null) {
            listener.onSeek(time, totalTime);
        }
    }

    /**
     * Completion is reported as onPrepared.
     */
    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    /**
     * Rewinds the other videos, then reports onEnd.
     */
    @Override
    public void onResumed() {
        rewindVideos();
        if (listener != null) {
            listener.onEnd();
        }
    }

    /**
     * Reported as onResume before each step.
     */
    @Override
    public void onBeforeStep() {
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * ExportDrawer builds its encoder surface on this context. It is null when GLHandler has no
     * context yet or has already released it.
     */
    public EglCore getGlContext() {
        return glHandler != null ? glHandler.getContext() : null;
    }

    ////////////surface view 回调///////////

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Refits the draw size and then, unless a seek is running, queues five redraws of the
        // cached frame so the resized surface gets content.
        setSize(width, height);
        if (!isDecoderBusy()) {
            for (int i = 0; i < 5; i++) {
                requestRedraw();
            }
        }
    }

    /**
     * Hands the view's Surface to GLHandler, which rebuilds its window surface on it on the GL
     * thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("VideoPreviewDrawer", "surfaceCreated: ");
        if (glHandler != null) {
            glHandler.setSurface(holder.getSurface());
        }
    }

    /**
     * The window surface is released on the GL thread, and GLHandler then reports
     * onSurfaceDestroyed, which is passed on to the listener.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("VideoPreviewDrawer", "surfaceDestroyed: ");
        if (glHandler != null) {
            glHandler.requestReleaseSurface();
        }
    }

    public void bindView(SimpleSurfaceView previewView) {
        previewView.setViewListener(this);
    }

    /**
     * Stops the old player first. VIDEO and IMAGE_VIDEO are the only types that create a player
     * here. initDecoder and prepareDecode are posted to the GL thread in that order, while
     * initAudioWriter runs at once on the caller's thread.
     */
    public void setSource(MediaType type, String path) throws Exception {
        releaseDecoder();
        if (type == MediaType.VIDEO) {
            decoder = VideoPlayer.createVideo(path);
        } else if (type == MediaType.IMAGE_VIDEO) {
            decoder = VideoPlayer.createImage(path, 6000000L);
        }
        initDecoder();
        prepareDecode();
        initAudioWriter();
    }
}
