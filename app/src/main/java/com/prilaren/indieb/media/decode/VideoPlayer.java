/*
 * Plays either a decoded video or a still image shown for a set duration onto a GL texture, and
 * hands video frames, audio samples and progress to one PlayerListener. Callers build a player
 * with createVideo or createImage, attach it with bindTexture, then post a StartRequest through
 * play or requestPlay. A worker thread started in the constructor takes each request and runs the
 * image loop, the async video loop or the synced video loop until it ends or stopRequested is set.
 * Audio comes from an AudioMixer timed at 44100 sample frames per second, read either inside the
 * playback loops or on a separate feed thread in async mode. The timestamps list is shared by the
 * playback loop, the decoder callback and the SurfaceTexture callback, so each texture frame is
 * reported with its presentation time.
 */
package com.prilaren.indieb.media.decode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.util.BitmapUtil;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.jni.AudioMixer;
import com.prilaren.indieb.jni.SoundInfo;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives SurfaceTexture frame-available callbacks for the texture it draws into, and the
 * decoder's per-output-buffer callbacks.
 */
public class VideoPlayer implements SurfaceTexture.OnFrameAvailableListener, MediaDecoder.DecodeCallback {

    /**
     * Worker wait/notify on pendingStart; wakeWorker notifies it and stopWorker ends the wait for
     * good.
     */
    private final Object decodeLock = new Object();
    /**
     * Serializes mixer reads and deletes against releaseAudioMixer, so destroy never runs in the
     * middle of a readNextFrame.
     */
    private final Object audioLock = new Object();
    /**
     * Lets the audio feed thread end waitForFrame's timed wait early when it exits.
     */
    private final Object frameLock = new Object();
    /**
     * Holds the audio feed thread until playVideoFrames has decoded its first frame.
     */
    private final Object audioReadyLock = new Object();
    public MediaType sourceType;
    private MediaDecoder decoder;
    private AudioMixer audioMixer;
    private int width;
    private int height;
    /**
     * Used when the video format has no KEY_FRAME_RATE, and always for image playback, where one
     * step is 1,000,000 / 25 = 40,000 µs.
     */
    private int frameRate = 25;  // 默认25帧率
    /**
     * In microseconds, the same unit as presentation times and startTime/endTime.
     */
    private long duration;
    @SuppressWarnings("all")
    private long position;
    private int rotation;
    private Bitmap image;  // loaded image
    private Surface inputSurface;
    private SurfaceTexture surfaceTexture;
    private PlayerListener listener;
    private SoundInfo mainSound;
    private int soundIdCounter = 0;
    private List<SoundInfo> sounds;
    private long startTime;
    private long endTime;
    /**
     * In synced video mode onFrameDecoded appends and onFrameAvailable pops the head, and
     * playVideoSynced does not decode while entries remain. In image mode it holds one entry, the
     * current position, which is read but never popped.
     */
    private List<Long> timestamps = new LinkedList<>();        // SurfaceTexture 帧可用回调时间戳
    @SuppressWarnings("all") private boolean audioAllowed = true; // true stops the audio feed thread
    private long frameInterval;
    private boolean interrupted;
    /**
     * The cutoff only applies when it exceeds startTime, so the -1 default disables it.
     */
    private long limitTime = -1;
    /**
     * These three are volatile because the caller thread, the worker and the callback threads all
     * read and write them.
     */
    private volatile boolean running = false;
    private volatile boolean stopRequested = true;   // 主动停止
    private volatile boolean decoding = false; // 正在解码
    /**
     * Only the most recent request is kept; a newer requestPlay overwrites one that has not
     * started yet.
     */
    private StartRequest pendingStart;  // 待执行的播放请求
    /**
     * True for image and synced video playback, false for async video, where onFrameAvailable
     * takes the decoder's current time instead.
     */
    private boolean frameQueueEnabled; // frameAvailable using timestamp queue
    /**
     * Set once bindTexture has prepared the decoder or created the image surface.
     */
    private boolean attached = false;
    /**
     * Each round waits on decodeLock only while no request is pending, so a request posted before
     * the worker reaches wait() still runs.
     */
    private Runnable workerTask = () -> {
        // The task occupies a pool thread for the player's whole life; only stopWorker clearing
        // running ends it.
        running = true;
        while (running) {
            synchronized (decodeLock) {
                try {
                    while (running && pendingStart == null) {
                        // Woken by wakeWorker; the guarding while re-checks the condition after
                        // every wakeup.
                        decodeLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!running) break;
            // A request posted while decoding is still true stays in pendingStart and is
            // picked up once the current playback returns.
            if (!decoding) {
                // startDecode runs playback on this same thread, so the loop does not wait again
                // until that playback returns.
                startDecode();
            }
        }
    };

    /**
     * Private so instances come only from createImage or createVideo; the worker starts before
     * media is opened but just waits, since pendingStart is still null.
     */
    private VideoPlayer() {
        startWorkerThread();
    }

    /**
     * Called by playVideoFrames once its first frame is decoded, so the feed thread reads audio
     * from the same presentation time.
     */
    private void wakeAudioWaiter() {
        synchronized (audioReadyLock) {
            audioReadyLock.notifyAll();
        }
    }

    private void wakeWorker() {
        // Setting stopRequested here means posting a new request also ends any playback loop in
        // progress, which lets the worker pick the new request up once that loop returns.
        stopRequested = true;
        synchronized (decodeLock) {
            decodeLock.notifyAll();
        }
    }

    /**
     * Stopping during drawing reports onStop. At a natural end it pauses 200 ms, rewinds to
     * startTime and reports onResumed; a sync request then reports onComplete, while an async one
     * draws again. A stop that lands in the pause also reaches onComplete.
     */
    private void decodeImageLoop(float speed, long delayUs, boolean async) throws Exception {
        // callback frameAvailable->timestamps
        frameQueueEnabled = true;
        decoding = true;
        // Rewinding here makes a replay after a finished pass start again from startTime.
        if (position >= endTime)
            seekTo(startTime);
        for (; ; ) {
            if (listener != null) {
                listener.onBeforeStep();
            }
            // 渲染纹理
            drawImageLoop(speed, delayUs);
            if (stopRequested) {
                decoding = false;
                // 主动停止回调
                if (listener != null) {
                    listener.onStop();
                }
                return;
            }
            // 循环时需要重置开始时间
            Thread.sleep(200);
            if (stopRequested) {
                break;
            }
            seekTo(startTime);
            if (listener != null) {
                listener.onResumed();
            }
            if (!async) {
                break;
            }
        }
        stopRequested = true;
        decoding = false;

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Each pass starts the audio feed, plays frames, then lets the feed thread end. A stop reports
     * onStop; otherwise it pauses 200 ms, rewinds to startTime, reports onResumed and plays again.
     * This path never reports onComplete.
     */
    private void decodeVideoAsync(float speed, long delayUs) throws Exception {
        // timestamp queue disabled
        frameQueueEnabled = false;
        decoding = true;
        // A presentation time outside [startTime, endTime) restarts playback from startTime.
        if (decoder.getPresentationTime() < startTime || decoder.getPresentationTime() >= endTime) {
            seekTo(startTime);
        }
        // 新的播放
        for (; ; ) {
            if (listener != null) {
                listener.onBeforeStep();
            }
            // 开启音频喂养线程
            startAudioFeed();
            // 解码视频帧
            playVideoFrames(speed, delayUs);
            // Makes the feed thread quit before the next pass starts a new one.
            waitForFrame();
            if (stopRequested) {
                decoding = false;
                // 主动停止回调
                if (listener != null) {
                    listener.onStop();
                }
                break;
            }
            Thread.sleep(200);
            seekTo(startTime);
            if (listener != null) {
                listener.onResumed();
            }

            // 循环播放
            if (stopRequested) {
                break;
            }
        }
        decoding = false;
    }

    /**
     * Plays a single pass: onStop if stopped during playback, otherwise it marks the player
     * stopped and reports onComplete.
     */
    private void decodeVideoSync(float speed, long delayUs) throws Exception {
        // enable callback for audio sync
        frameQueueEnabled = true;
        decoding = true;
        if (decoder.getPresentationTime() < startTime || decoder.getPresentationTime() >= endTime) {
            seekTo(startTime);
        }
        // 新的播放
        if (listener != null) {
            listener.onBeforeStep();
        }
        playVideoSynced(speed, delayUs);

        if (stopRequested) {
            decoding = false;
            // 主动停止回调
            if (listener != null) {
                listener.onStop();
            }
            return;
        }

        // Leaves isStopped reporting true after a natural end.
        stopRequested = true;
        decoding = false;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * The outer null test skips the lock in the common case; the inner one is needed because
     * another thread may release the mixer between the test and taking audioLock.
     */
    private void releaseAudioMixer() {
        if (audioMixer != null) {
            synchronized (audioLock) {
                if (audioMixer == null) return;
                audioMixer.destroy();
                audioMixer = null;
            }
        }
    }

    /**
     * Deletes each extra sound from the mixer, then empties the list even if the mixer disappeared
     * part way through. Without a main sound the mixer has nothing left, so it is released.
     */
    public synchronized void clearSounds() {
        // 移除播放队列
        if (sounds != null && sounds.size() > 0) {
            for (SoundInfo sound : sounds) {
                synchronized (audioLock) {
                    if (audioMixer == null) break;
                    audioMixer.deleteSound(sound.id);
                }
            }
            sounds.clear();
        }

        if (mainSound == null) {
            releaseAudioMixer();
        }
    }

    /**
     * Without a mixer or with no audio loaded no thread is started. Otherwise the thread waits on
     * audioReadyLock until wakeAudioWaiter, then reads from the decoder's presentation time until
     * waitForFrame sets audioAllowed.
     */
    private void startAudioFeed() {
        // 开启一个线程，喂养音频数据
        // 音频数据提取不能阻塞解码线程
        if (audioMixer == null || audioMixer.getAudioCount() == 0) return;
        audioAllowed = false;
        ThreadManager.getInstance().execute(() -> {
            synchronized (audioReadyLock) {
                try {
                    audioReadyLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // audioAllowed already true means waitForFrame ran first, so the feed ends before
            // reading anything.
            if (audioMixer == null || decoder == null || audioAllowed) return;

            try {
                int total = 0;
                long presentation = decoder.getPresentationTime();
                synchronized (audioLock) {
                    if (audioMixer == null) return;
                    audioMixer.prepare(presentation);
                }
                for (; ; ) {
                    if (audioAllowed) break;
                    if (audioMixer == null) break;
                    if (decoder == null) break;
                    // Audio time comes from the sample frames consumed: presentation 2,000,000 µs
                    // plus 22,050 frames gives 2,000,000 + 22,050 × 1,000,000 / 44,100 = 2,500,000
                    // µs. total is widened to long before multiplying.
                    long curTime = presentation + (total * 1000000L / 44100L);
                    // past the end: keep waiting until the feed is stopped
                    if (curTime >= duration) continue;
                    byte[] buffer;
                    synchronized (audioLock) {
                        if (audioMixer == null) break;
                        buffer = audioMixer.readNextFrame(curTime);
                    }
                    if (buffer == null || buffer.length <= 0) {
                        continue;
                    }
                    // Each sample frame counts as 4 bytes, so a 4096-byte buffer advances total by
                    // 1024 frames, about 23,219 µs.
                    total += buffer.length / (2 * 2);

                    // Samples outside [startTime, endTime] are still read so total keeps
                    // advancing, but are not delivered.
                    if (curTime < startTime) continue;
                    if (curTime > endTime) continue;
                    if (listener == null) continue;

                    listener.onAudioData(buffer, curTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 唤醒等待线程
            synchronized (frameLock) {
                frameLock.notifyAll();
            }
        });
    }

    /**
     * Tells the feed thread to stop and waits at most 50 ms for it; on timeout it returns even if
     * the thread is still running. cancel uses it the same way.
     */
    private void waitForFrame() {
        audioAllowed = true;
        // 音频线程退出时才会唤醒这里，结束休眠
        synchronized (frameLock) {
            try {
                frameLock.wait(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * running must be false before the wake, so the worker's wait loop sees it and exits.
     */
    private void stopWorker() {
        running = false;
        stopRequested = true;
        wakeWorker();
    }

    /**
     * updateTexImage consumes the pending frame so the SurfaceTexture can deliver the next one;
     * exceptions are only logged.
     */
    private void updateTextureSafely(SurfaceTexture texture) {
        try {
            texture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * duration is in microseconds and becomes both the playback length and endTime.
     */
    public static VideoPlayer createImage(String uri, long duration) throws Exception {
        VideoPlayer player = new VideoPlayer();
        player.openImage(uri, duration);
        return player;
    }

    public static VideoPlayer createVideo(String uri) throws Exception {
        VideoPlayer player = new VideoPlayer();
        player.openVideo(uri);
        return player;
    }

    /**
     * Redraws the same bitmap each step and advances position by one frame interval, paced against
     * the wall clock. start is shifted back by position, so elapsed wall time in µs equals
     * position when on schedule. A speed of 0 becomes -1, which steps without sleeping.
     */
    private synchronized void drawImageLoop(float speed, long delayUs) throws Exception {
        speed = speed == 0 ? -1 : speed;
        long start = System.nanoTime() - position * 1000;
        long delta = 1_000_000 / frameRate;
        // Sample frames already consumed up to position: position 2,000,000 µs gives 88,200.
        int total = (int) (position * 44100L / 1000000L);
        stopRequested = false;
        timestamps.clear();
        // The single entry is overwritten each step, so every texture frame is stamped with the
        // latest position.
        timestamps.add(0, position);
        // The comparison is inclusive, so the last step draws at position equal to duration.
        while (!stopRequested && position <= duration) {
            if (inputSurface == null) {
                Log.e("VideoDecoder", "ImageInputSurface is null");
                return;
            }
            if (image == null || image.isRecycled()) {
                Log.e("VideoDecoder", "Image bitmap is null");
                return;
            }
            try {
                Canvas canvas = inputSurface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(image, 0, 0, null);
                inputSurface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 回调播放进度
            if (listener != null) {
                listener.onPositionChanged(position, duration, startTime, endTime);
            }
            synchronized (timestamps) {
                timestamps.set(0, position);
            }

            // 边读边播，重采样，写入竞争锁
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                long timeUs = total * 1000000L / 44100L;
                // Reads mixer audio until the audio time passes position, keeping sound level with
                // the image clock; at position 40,000 µs it reads until timeUs exceeds 40,000.
                while (timeUs <= position) {
                    if (stopRequested) break;
                    byte[] frame;
                    synchronized (audioLock) {
                        //未写入文件前的读取生成数据
                        if (audioMixer != null) {
                            frame = audioMixer.readNextFrame(timeUs);
                        } else {
                            frame = null;
                        }
                    }
                    if (frame == null || frame.length <= 0) {
                        continue;
                    }
                    total += frame.length / (2 * 2);
                    if (timeUs >= startTime && timeUs <= endTime && listener != null) {
                        listener.onAudioData(frame, timeUs);
                    } else if (timeUs == position) {
                        break;
                    }
                    timeUs = total * 1000000L / 44100L;
                }
            }

            if (speed < 0) {
                position += delta;
            } else {
                long passedNs = System.nanoTime() - start;
                long passedUs = passedNs / 1000;
                long pos = position;
                // The value is in milliseconds: position 1,000,000 µs with passedUs 960,000 and
                // speed 2 gives 40,000 / 1000 / 2 = 20 ms of sleep.
                long vtNs = (long) ((pos - passedUs) / 1000 / speed);
                if (vtNs > 0) {
                    try {
                        Thread.sleep(vtNs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                position += delta;
            }
        }
    }

    // 连续解码
    private synchronized void playVideoFrames(float speed, long delay) throws Exception {
        if (decoder == null) {
            Log.e("VideoDecoder", "Video decoder is null");
            return;
        }
        speed = speed == 0 ? -1 : speed;
        long presentation = decoder.getPresentationTime();
        int look = 20;
        long start = System.currentTimeMillis();
        long phs = decoder.getPresentationTime();
        stopRequested = false;
        timestamps.clear();
        boolean presentationTimeChanged = false;
        while (!stopRequested
                && presentation < endTime
                && !decoder.isOutputEnded()) {
            decoder.decodeNextFrame();
            // skip frames before the range
            while (--look > 0 && !inRange(decoder)) {
                decoder.decodeNextFrame();
            }
            if (!presentationTimeChanged) {
                start = System.currentTimeMillis();
                phs = decoder.getPresentationTime();
                presentationTimeChanged = true;
                wakeAudioWaiter();
                look = 0;
            }
            // 更新当前播放时间
            presentation = decoder.getPresentationTime();
            // in range 是要开始解码的帧
            if (inRange(decoder)) {
                if (listener != null) {
                    listener.onPositionChanged(presentation, duration, startTime, endTime);
                }
            }

            // Speed 0 or below decodes without pacing.
            if (speed < 0) continue;
            // 记录播放结束时间取消获取画面和写入帧
            if (limitTime > startTime && presentation >= limitTime) break;
            // With delay -1 it is the milliseconds until this frame's time, measured from the
            // first frame: phs 0, presentation 400,000 µs and 380 ms elapsed gives a 20 ms sleep.
            // Otherwise the request's delay is slept after every frame.
            long vt = delay == -1
                    ? (presentation - phs) / 1000 - (System.currentTimeMillis() - start)
                    : delay;
            if (vt > 0) {
                try {
                    Thread.sleep(vt);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes one frame at a time and waits until onFrameAvailable has consumed every pending
     * timestamp, so each texture callback gets its own frame time. After each frame it reads audio
     * up to the new presentation time, then sleeps against a nanoTime clock anchored at the
     * starting presentation.
     */
    private synchronized void playVideoSynced(float speed, long delay) throws Exception {
        if (decoder == null) {
            Log.e("VideoDecoder", "Video decoder is null");
            return;
        }
        speed = speed == 0 ? -1 : speed;
        // 记录上次位置,耗时等
        long presentation = decoder.getPresentationTime();
        long start = System.nanoTime() - decoder.getPresentationTime() * 1000;
        stopRequested = false;
        timestamps.clear(); /* wait clear by surfaceTexture */
        // 当前播放位置小于结束位置
        int look = 0;
        // Sample frames already consumed up to the start: 2,000,000 µs gives 88,200.
        int total = (int) (presentation * 44100.0f / 1_000_000);
        while (!stopRequested
                && presentation < endTime
                && !decoder.isOutputEnded()) {
            if (timestamps.size() > 0) {
                // 等待纹理绘制
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 等待超过1s,强制移除一个时间戳,放行当前帧
                if (look > (1000 / 5)) {
                    synchronized (timestamps) {
                        int size = timestamps.size();
                        int index = Math.max(size - 1, 0);
                        if (index < timestamps.size() && index >= 0) {
                            timestamps.remove(index);
                        }
                    }
                }
                look++;
                continue;
            }
            // 在范围内的回调进度信息
            if (presentation >= startTime && presentation <= endTime) {
                if (listener != null) {
                    listener.onPositionChanged(presentation, duration, startTime, endTime);
                }
            }
            // 解码获取信息
            try {
                decoder.decodeNextFrame();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            presentation = decoder.getPresentationTime();

            // 边读边播，重采样，写入竞争锁
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                long timeUs = total * 1000000L / 44100L;
                while (timeUs <= presentation) {
                    if (stopRequested) break;
                    byte[] frame = null;
                    synchronized (audioLock) {
                        //未写入文件前的读取生成数据
                        if (audioMixer != null) {
                            frame = audioMixer.readNextFrame(timeUs);
                        }
                    }
                    if (frame == null || frame.length <= 0) {
                        continue;
                    }
                    total += frame.length / (2 * 2);
                    if (timeUs >= startTime && timeUs <= endTime && listener != null) {
                        listener.onAudioData(frame, timeUs);
                    } else if (timeUs == presentation) {
                        break;
                    }
                    timeUs = total * 1000000L / 44100L;
                }
            }

            if (speed < 0) {
                continue;
            }

            long sleep = -1;
            if (delay == -1) {
                //正常业务逻辑(video,audio,callback)
                sleep = (long) ((presentation - (System.nanoTime() - start) / 1000) / 1000 / speed);
            } else {
                //快进模式
                sleep = delay;
            }
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Restarts the stall counter once a frame has been decoded.
            look = 0;
        }
    }

    /**
     * Takes the pending request, checks the range and dispatches by source type; other source
     * types are ignored. Exceptions are logged and decoding cleared so the next request can start.
     */
    private void startDecode() {
        // 当前请求
        StartRequest mPlayAfterPrepare = pendingStart;
        if (mPlayAfterPrepare == null) return;
        boolean async = mPlayAfterPrepare.async;
        float speed = mPlayAfterPrepare.speed;
        long delay = mPlayAfterPrepare.delayUs;
        // Cleared before playing, so a request posted during playback stays pending for the
        // worker's next round.
        pendingStart = null;

        if (startTime >= endTime) {
            Log.e("VideoDecoder", "startDecode: startTime >= endTime");
            return;
        }

        // 普通抽帧
        if (sourceType == MediaType.VIDEO) {
            if (decoder == null) {
                Log.e("VideoDecoder", "startDecode: decoder is null");
                return;
            }
            try {
                if (async) { //异步播放
                    decodeVideoAsync(speed, delay);
                } else { //同步播放
                    decodeVideoSync(speed, delay);
                }
            } catch (Exception e) {
                e.printStackTrace();
                decoding = false;
            }
            // 图片播放
        } else if (sourceType == MediaType.IMAGE_VIDEO) {
            if (duration <= 0) {
                Log.e("VideoDecoder", "startDecode error startTime=endTime");
                return;
            }
            try {
                // loops while async is true
                decodeImageLoop(speed, delay, async);
            } catch (Exception e) {
                e.printStackTrace();
                decoding = false;
            }
        }
    }


    /**
     * Shares the instance monitor with the three playback loops, so releasing waits until a
     * running loop returns.
     */
    private synchronized void releaseResources() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        releaseAudioMixer();
        if (image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Cleared last; later callbacks that null-check listener are dropped.
        listener = null;
    }

    /**
     * Reads size, duration and rotation from the decoder and sets the range to the whole file.
     * When the file has an audio track it becomes mainSound in the mixer at full volume.
     */
    private void openVideo(String uri) throws Exception {
        sourceType = MediaType.VIDEO;
        decoder = MediaDecoder.create(MediaType.VIDEO, uri, true);
        MediaFormat format = decoder.getFormat();
        decoder.setFrameCallback(this);
        width = decoder.getWidth();
        height = decoder.getHeight();
        duration = decoder.getDuration();
        rotation = decoder.getRotation();
        startTime = 0;
        endTime = duration;


        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        // Microseconds per frame: 30 fps gives 33,333, the default 25 gives 40,000.
        frameInterval = 1000000 / frameRate;

        //MainSound
        if (decoder.hasAudioTrack()) {
            if (audioMixer == null) {
                audioMixer = new AudioMixer();
            }
            mainSound = new SoundInfo(soundIdCounter++, uri, 0, 0, 1.0f, 1.0f, false, false, duration);
            audioMixer.addSound(mainSound);
        }
    }

    /**
     * Loads the image bounded by the screen width and 0.72 of the screen height.
     */
    private void openImage(String uri, long duration) {
        // The bitmap's size becomes width and height, which bindTexture uses as the SurfaceTexture
        // buffer size.
        sourceType = MediaType.IMAGE_VIDEO;
        image = BitmapUtil.loadBitmap(uri, DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenHeight() * 0.72));
        width = image.getWidth();
        height = image.getHeight();
        this.duration = duration;
        startTime = 0;
        endTime = duration;
    }

    /**
     * Both ends of the range are inclusive.
     */
    private boolean inRange(MediaDecoder decoder) {
        // 已经播放到range 内
        return decoder.getPresentationTime() >= startTime && decoder.getPresentationTime() <= endTime;
    }

    /**
     * For video the decoder is prepared with the texture and this as listener. For an image a
     * SurfaceTexture of the bitmap's size is built on the texture, so drawBitmap at 0,0 fills it.
     * Must run before play, since drawImageLoop returns at once without inputSurface.
     */
    public void bindTexture(int texture) throws Exception {
        // surface 绑定纹理
        if (sourceType == MediaType.VIDEO) {
            decoder.prepare(texture, this);
            // 静图只需要绑定到纹理
        } else if (sourceType == MediaType.IMAGE_VIDEO) {
            surfaceTexture = new SurfaceTexture(texture);
            surfaceTexture.setOnFrameAvailableListener(this);
            surfaceTexture.setDefaultBufferSize(width, height);
            inputSurface = new Surface(surfaceTexture);
            if (inputSurface == null) {
                throw new RuntimeException("Surface create failed!");
            }
        }
        attached = true;
    }

    /**
     * Order matters: flags first, then the worker is woken so it exits, the feed thread is told to
     * quit, and only then are resources released, which waits for any running playback method.
     */
    public void cancel() {
        stopRequested = true;
        stopWorker();
        waitForFrame();
        releaseResources();
    }

    /**
     * Video repositions the decoder and mixer. An image clamps the cursor to the range, so
     * 7,000,000 with range 0..5,000,000 lands on 5,000,000, rewinds the mixer to 0 only when extra
     * sounds exist, and reports onSeek over 0..duration.
     */
    public void seekTo(long time) {
        if (sourceType == MediaType.VIDEO && decoder != null) {
            try {
                decoder.seekTo(time);
                if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                    // last read seek to time
                    audioMixer.prepare(time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sourceType == MediaType.IMAGE_VIDEO) {
            // 超过最大边界
            position = Math.min(time, endTime);
            // 调整游标放入边界内
            position = Math.max(position, startTime);
            // 清除
            if (sounds != null && sounds.size() > 0) {
                if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                    audioMixer.prepare(0);
                }
            }
            listener.onSeek(position, duration, 0, duration);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Only the main sound's volume changes; without audio this does nothing.
     */
    public void setVolume(float value) {
        if (audioMixer == null || audioMixer.getAudioCount() == 0) {
            return;
        }
        if (mainSound != null) {
            mainSound.volume = value;
            audioMixer.updateSound(mainSound);
        }
    }

    public void play(float speed, boolean async) {
        // A delay of -1 selects time-based pacing in the video loops.
        requestPlay(async, speed, -1);
    }

    /**
     * Replaces any pending request, and through wakeWorker ends current playback so the new one
     * runs next.
     */
    public void requestPlay(boolean async, float speed, long delay) {
        pendingStart = new StartRequest(async, speed, delay);
        wakeWorker();
    }

    /**
     * Called from the constructor; each call submits another worker task.
     */
    public void startWorkerThread() {
        ThreadManager.getInstance().execute(workerTask);
    }

    /**
     * Only sets the flag; the loops notice it at their next step and the worker stays alive.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public long getFrameInterval() {
        return frameInterval;
    }

    /**
     * A rotation of 90 or 270 swaps the sides: 1920x1080 at 90 gives 1080x1920.
     */
    public Size getVideoSize() {
        int width = getWidth();
        int height = getHeight();
        if (getRotation() % 180 != 0) {
            // swap
            int temp = width;
            width = height;
            height = temp;
        }
        return new Size(width, height);
    }

    public int getFormatBitrate() {
        return decoder != null ? decoder.getFormatBitrate() : -1;
    }

    public int estimateBitrate() {
        return decoder != null ? decoder.estimateBitrate() : -1;
    }

    public void interruptSeek() {
        // stops the seekPrecise loop
        interrupted = true;
    }

    /**
     * Frames outside the range return false without being queued or forwarded. In image and synced
     * modes the frame's time is queued for onFrameAvailable.
     */
    @Override
    public boolean onFrameDecoded(MediaDecoder decoder, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // filter in range frame
        if (!inRange(decoder)) {
            return false;
        }
        if (frameQueueEnabled) {
            // 存放时间戳
            synchronized (timestamps) {
                timestamps.add(decoder.getPresentationTime());
            }
        }
        if (listener != null) {
            listener.onVideoBuffer(outputBuffer, bufferInfo);
        }
        return true;
    }

    /**
     * A forward seek shorter than one average sample interval (duration / sampleTimes count)
     * decodes on without repositioning: with 10,000,000 µs and 250 samples that is 40,000 µs.
     * Longer or backward seeks reposition first. Decoding repeats until decodeUntil succeeds or
     * lands within 10,000 µs; only exceptions count toward the 500 tries, and interruptSeek ends
     * it early.
     */
    public void seekPrecise(long time, boolean notifySeekDone) {
        if (decoder == null) return;

        int try_count = 0;
        interrupted = false;
        if (sourceType == MediaType.VIDEO) {
            if (time >= getPosition()) {
                if (decoder.sampleTimes != null
                        && decoder.sampleTimes.size() > 0
                        && time > getPosition() + duration / decoder.sampleTimes.size()) {
                    decoder.seekTo(time);
                }
            } else {
                decoder.seekTo(time);
            }

            while (try_count < 500 && !interrupted) {
                try {
                    if (!decoder.decodeUntil(time)
                            && Math.abs(decoder.getPresentationTime() - time) >= 10000) {
                        continue;
                    }
                    if (!notifySeekDone) {
                        listener.onPreview(decoder.getPresentationTime(), duration, startTime, endTime);
                    }
                    break;
                } catch (Exception e) {
                    try_count++;
                    e.printStackTrace();
                }
            }
            // Moves the mixer to where the decoder landed, so the next audio read starts there.
            if (decoder != null && audioMixer != null && audioMixer.getAudioCount() > 0) {
                audioMixer.prepare(decoder.getPresentationTime());
            }
            // 提取1帧,然后暂停状态
            if (decoder != null && listener != null && notifySeekDone) {
                listener.onSeekDone(decoder.getPresentationTime(), duration, startTime, endTime);
            }
        }
    }

    public boolean hasAudio() {
        return audioMixer != null && audioMixer.getAudioCount() > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * True while a playback method runs, not only during seeks.
     */
    public boolean isSeeking() {
        return decoding;
    }

    public long getPosition() {
        if (sourceType == MediaType.VIDEO && decoder != null) {
            return decoder.getPresentationTime();
        }
        if (sourceType == MediaType.IMAGE_VIDEO) {
            return position;
        }
        return 0;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isStopped() {
        return stopRequested;
    }

    /**
     * With the queue on, video pops the oldest timestamp and converts µs to ns; an empty queue
     * latches the frame and reports nothing. With it off, the decoder's current time is passed
     * unscaled, or -1 without a decoder. An image reads the head without removing it.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        long timestamp;
        if (sourceType == MediaType.VIDEO) {
            if (frameQueueEnabled) {
                synchronized (timestamps) {
                    if (timestamps.size() <= 0) {
                        updateTextureSafely(surfaceTexture);
                        return;
                    }
                    try {
                        // timestamp matched with frame
                        timestamp = timestamps.get(0) * 1000;
                        timestamps.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateTextureSafely(surfaceTexture);
                        return;
                    }
                }
            } else {
                timestamp = decoder != null ? decoder.getPresentationTime() : -1;
            }
        } else if (sourceType == MediaType.IMAGE_VIDEO) {
            // Quick unlocked check; the size is tested again under the lock.
            if (timestamps.size() <= 0) {
                updateTextureSafely(surfaceTexture);
                return;
            }
            synchronized (timestamps) {
                if (timestamps.size() <= 0) {
                    updateTextureSafely(surfaceTexture);
                    return;
                }
                try {
                    timestamp = timestamps.get(0) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    updateTextureSafely(surfaceTexture);
                    return;
                }
            }
        } else {
            // 其他类型
            return;
        }

        if (listener != null) {
            listener.onFrame(surfaceTexture, timestamp);
        }
    }

    /**
     * Callbacks arrive on the worker thread, the audio feed thread or whichever thread delivers
     * the SurfaceTexture and decoder callbacks, depending on the event.
     */
    public interface PlayerListener {
        void onFrame(SurfaceTexture surface, long time);

        void onAudioData(byte[] audio, long time);

        void onVideoBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);

        void onPositionChanged(long presentation, long duration, long start, long end);

        void onSeekDone(long time, long duration, long start, long end);

        void onComplete();

        void onStop();

        void onSeek(long pos, long duration, long start, long end);

        void onPreview(long time, long duration, long start, long end);

        void onResumed();

        void onBeforeStep();
    }

    /**
     * speed 0 or below plays unpaced; delayUs -1 selects time-based pacing in the video loops, and
     * any other value is slept after each frame.
     */
    public static class StartRequest {
        public boolean async;
        public float speed;
        public long delayUs;

        public StartRequest(boolean async, float speed, long delayUs) {
            this.async = async;
            this.speed = speed;
            this.delayUs = delayUs;
        }
    }
}
