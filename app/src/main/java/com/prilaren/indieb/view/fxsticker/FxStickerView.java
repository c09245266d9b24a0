/*
 * Plays a frame-by-frame sticker by copying cached frames into a private bitmap and painting that
 * into a rectangle placed from the config. drawFrame gets the current frame's entry from
 * FxBitmapLoader, queues a request for the adjacent frame so the loader decodes nearby frames and
 * frees the others, copies the bitmap under bitmapLock and posts a redraw; onDraw then scales the
 * copy into frameLocation. start shows a first frame from a retrying background task, run steps
 * through frames while a direction flag is set, and setCurrentItem and setCurrentTime seek.
 * stopPlayback and detaching release the sticker's frames and recycle the copy.
 */
package com.prilaren.indieb.view.fxsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.indieb.util.CropRectCalculator;
import com.prilaren.indieb.thread.ThreadManager;

public class FxStickerView extends AppCompatImageView implements Runnable {

    private boolean             playingForward  = false;
    private boolean             playingBackward = false;
    /**
     * Index of the frame drawFrame shows; run and the seek methods move it.
     */
    private int                 currentIndex;
    /**
     * Delay between playback ticks in run; 41 ms gives roughly 24 frames a second.
     */
    private int                 sleepTime       = 41;//ms
    /**
     * Computed lazily, and cleared by start and reset so it is recomputed for the new config and
     * view size.
     */
    private Rect                frameLocation   = null;
    private Rect                srcRect         = new Rect();
    private Rect                dstRect         = new Rect();
    private int                 viewWidth;
    private int                 viewHeight;
    private FxStickerParams     config;
    /**
     * onDraw paints this copy instead of the cached bitmap, which the loader recycles once the
     * sticker stops using it.
     */
    private Bitmap              frameBitmap;
    private Canvas              frameCanvas;
    private final Object        bitmapLock      = new Object();
    /**
     * Bumped by each start and by stopPlayback; a start task keeps retrying only while its own
     * value is still current.
     */
    private volatile int        startGeneration;

    public FxStickerView(Context context) {
        super(context);
    }

    public FxStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the entry for currentIndex before asking the loader for the neighbouring frame, so
     * even a miss queues a request whose window covers the current frame. For example, with 10
     * frames at index 3 playing forward, the request is for 4 and the loader keeps 3 to 6. Returns
     * true only when a frame was copied and a redraw posted.
     */
    private boolean drawFrame() throws Exception {
        if(config.frames == null || config.frames.size() == 0){
            return false;
        }
        String key = config.frames.get(currentIndex);
        BitmapEntry entry = FxBitmapLoader.getInstance().getEntry(key);
        if(!playingBackward){
            showNextFrame();
        }else{
            showPreviousFrame();
        }
        if(entry == null){
            return false;
        }
        synchronized (bitmapLock) {
            if (entry == null) {
                return false;
            }
            synchronized (entry){
                Bitmap bitmap = entry.getBitmap();
                if(bitmap == null || bitmap.isRecycled()){
                    return false;
                }
                /**
                 * 位图宽度发生变化则重新创建
                 */
                if (frameBitmap == null || frameBitmap.getWidth() != bitmap.getWidth()) {
                    if (frameBitmap != null && !frameBitmap.isRecycled()) {
                        frameBitmap.recycle();
                    }
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    frameBitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(), Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(frameBitmap);
                }
                try {
                    // Clearing first stops transparent areas of the new frame from showing the
                    // previous one.
                    frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    frameCanvas.drawBitmap(bitmap, 0, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * Outside fullFrame mode the width is capped to fit frameRatio and scaled by widthScale, the
     * height follows stickerRatio, and margins are fractions of the full view. For a 1000x500 view
     * with frameRatio 1, widthScale 0.5, stickerRatio 2, marginTop 0.1 and no positive side
     * margins, w becomes 500 then 250, h 125, top 50 and the centred left 375.
     */
    private Rect getFrameLocation() {
        Rect rect;
        if (config.fullFrame) {
            rect = CropRectCalculator.cropRectForRatio(
                    viewWidth, viewHeight,
                    config.frameRatio);
        } else {
            int w, h;
            w = viewWidth;
            h = viewHeight;
            float bottomY = h, rightX = w;
            if (w * 1.0f / h > config.frameRatio) {
                w = (int) (h * config.frameRatio);
            }
            // 按宽度设置显示
            w = (int) (w * config.widthScale);
            h = (int) (w / config.stickerRatio);
            int top = 0;
            if (config.marginTop > 0) {
                top = (int) (bottomY * config.marginTop);
            } else if (config.marginBottom > 0) {
                top = (int) (bottomY - (config.marginBottom * bottomY) - h);
            }
            int left;
            if (config.marginLeft > 0) {
                left = (int) (rightX * config.marginLeft);
            } else if (config.marginRight > 0) {
                left = (int) (rightX - (config.marginRight * rightX) - w);
            } else {
                // 默认水平居中
                left = (int) ((rightX - w) / 2f);
            }

            rect = new Rect(left, top, left + w, top + h);
        }
        return rect;
    }


    /**
     * Asks for the frame before currentIndex, wrapping from 0 to the last index.
     */
    public void showPreviousFrame(){
        if (frameLocation == null) {
            frameLocation = getFrameLocation();
        }
        int index = (currentIndex - 1) % config.frames.size();
        if(index < 0){
            index += config.frames.size();
        }
        FrameRequest request = new FrameRequest(config.id,config.frames,index);
        request.width = frameLocation.width();
        request.height = frameLocation.height();
        FxBitmapLoader.getInstance().enqueue(request);
    }

    public void showNextFrame(){
        if (frameLocation == null) {
            frameLocation = getFrameLocation();
        }
        int index = (currentIndex + 1) % config.frames.size();
        FrameRequest request = new FrameRequest(config.id,config.frames,index);
        request.width = frameLocation.width();
        request.height = frameLocation.height();
        FxBitmapLoader.getInstance().enqueue(request);
    }

    /**
     * get动画持续时间（微秒）
     */
    public long getDurationUs() {

        if (config != null) {
            // config.duration is scaled by one million, so 2.5 gives 2,500,000.
            return (long) (config.duration * 1000000f);
        } else {
            return 1;
        }
    }

    /**
     * Replaces the config and view size, then starts a task that retries drawFrame every 50 ms
     * until a frame is shown, an interrupt arrives, or a later start or stopPlayback changes
     * startGeneration. Alpha is applied on the UI thread through post.
     */
    public synchronized void start(FxStickerParams config, int viewWidth, int viewHeight) {
        this.config = config;
        this.currentIndex = config.startIndex;
        this.frameLocation = null;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        final int generation = ++startGeneration;
        ThreadManager.getInstance().execute(() -> {
            while (generation == startGeneration
                    && config.frames != null && config.frames.size() > 0) {
                try {
                    if (drawFrame()) {
                        break;
                    }else{
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(50);
                }
            }
        });
        post(() -> {
            setAlpha(this.config.alpha);
        });
    }

    /**
     * Swaps config and size and rewinds to frame 0 without drawing, queuing requests or cancelling
     * a running start task.
     */
    public synchronized void reset(FxStickerParams config, int viewWidth, int viewHeight) {
        this.config = config;
        this.currentIndex = 0;
        this.frameLocation = null;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Clearing both flags ends run after its current sleep and bumping startGeneration ends any
     * start retry. The sticker's id is then dropped as a user of every frame key, and the copy is
     * recycled under bitmapLock so onDraw skips it.
     */
    public void stopPlayback() {
        this.playingForward = false;
        this.playingBackward = false;
        startGeneration++;
        if (this.config != null && this.config.frames != null) {
            FxBitmapLoader.getInstance().releaseAll(config.id, config.frames);
        }
        synchronized (bitmapLock) {
            if (frameBitmap != null) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
        synchronized (bitmapLock) {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if(config != null) {
            FxBitmapLoader.getInstance().releaseAll(config.id, config.frames);
        }
        Log.e("FxStickerView", "onDetachedFromWindow: ");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameLocation == null) {
            frameLocation = getFrameLocation();
        }
        if (frameLocation == null) {
            return;
        }
        dstRect.set(frameLocation.left,
                frameLocation.top,
                frameLocation.right,
                frameLocation.bottom);
        synchronized (bitmapLock) {
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                return;
            }
            try {
                canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the spec values first leaves a measured size in place if super.onMeasure throws
        // the IllegalStateException caught below.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Checks the flags again after each sleep, so a stop during the sleep draws nothing more.
        while (playingForward || playingBackward) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (playingForward || playingBackward) {
                if (!playingBackward) {
                    try {
                        boolean draw = drawFrame();
                        // The index advances only after a frame was drawn, so a frame still
                        // loading is retried on the next tick.
                        if(draw){
                            currentIndex  = (currentIndex + 1) % config.frames.size();
                            if(currentIndex < 0){
                                currentIndex += config.frames.size();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FxStickerView", "redraw: 位图为空或释放了");
                    }
                } else {
                    try {
                        boolean draw = drawFrame();
                        if(draw){
                            // Java's remainder keeps the sign, so stepping back from 0 gives -1,
                            // which the next lines wrap to size - 1.
                            currentIndex  = (currentIndex - 1) % config.frames.size();
                            if(currentIndex < 0){
                                currentIndex += config.frames.size();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FxStickerView", "redraw: 位图为空或释放了");
                    }
                }
            }
        }
        Log.e("FxStickerView", "动画停止播放");
    }

    /**
     * Jumps to position and draws it at once; a false result from drawFrame is ignored.
     */
    public void setCurrentItem(int position) {
        if (config == null || config.frames == null || config.frames.size() == 0) {
            return;
        }
        currentIndex = position;
        try {
            drawFrame();
        } catch (Exception e) {
            Log.e("FxStickerView", "redraw: 位图为空或释放了");
        }
    }

    public void setCurrentTime(float timeUs) {
        if (config == null || config.frames == null || config.frames.size() == 0) {
            return;
        }
        // Maps time linearly onto frames: with a 2,000,000 µs duration and 10 frames, 1,500,000 µs
        // gives 7.5, truncated to 7, and times at or past the duration clamp to index 9.
        int index = Math.min((int) (timeUs / getDurationUs() * config.frames.size()),
                config.frames.size() - 1);
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        try {
            drawFrame();
        } catch (Exception e) {
            Log.e("FxStickerView", "redraw: 位图为空或释放了");
        }
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
}
