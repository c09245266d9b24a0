/*
 * Draws a ring with an arc that grows clockwise from the top toward a target value, and tells a
 * listener about each step and about completion. Size, stroke, colors and radius come from styled
 * attributes read by position in ResIds.resourceIds. setProgress sets the target and, when the
 * previous target was 0, starts a loop that raises the shown value by 10 every 100 ms, never past
 * the target, redrawing each time. The loop reports onComplete once when the shown value reaches
 * 100. Detaching ends the loop by marking the run complete.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.prilaren.indieb.ResIds;
import com.prilaren.indieb.thread.ThreadManager;

public class ProgressView extends View {

    protected float size;
    protected float strokeWidth;
    protected float arcRadius;
    protected int centerX;
    protected int centerY;

    protected int fillColor;
    protected int progressColor;
    protected int ringColor;

    protected Paint fillPaint;
    protected Paint ringPaint;
    protected Paint progressPaint;

    protected int totalProgress = 100;
    protected int targetProgress;
    protected int displayProgress;
    private CompleteListener completeListener;
    private boolean completed = false;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Reposts itself every 100ms while the shown value is below 100. If the target stays at 35,
     * the steps are 10, 20, 30, 35, 35 and so on, until the view is detached.
     */
    private void animateProgress() {
        ThreadManager.getInstance().postToMainDelayed(() -> {
            // Reaching 100 needs a target of at least 100, because each step is capped at
            // targetProgress. A target of 100 gives 10, 20 and so on up to 100, then completion on
            // the next tick.
            if (displayProgress < 100) {
                displayProgress += 10;
                if (displayProgress > targetProgress) displayProgress = targetProgress;
                postInvalidate();
                animateProgress();
                // The step is reported after the next tick is already scheduled, using the capped
                // value.
                if (completeListener != null) completeListener.onProgress(displayProgress);
            } else if (!completed) {
                if (completeListener != null) completeListener.onComplete();
                completed = true;
                Log.e("======================", "complete " + displayProgress);
            }
        }, 100L);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                ResIds.resourceIds,
                0, 0);

        // The index numbers are positions in the attribute array passed above.
        size = ta.getDimension(1, 80.f);
        strokeWidth = ta.getDimension(7, 10.f);
        fillColor = ta.getColor(0, Color.WHITE);
        progressColor = ta.getColor(3, 0xffffb701);
        ringColor = ta.getColor(2, Color.WHITE);
        // getDimension throws UnsupportedOperationException when the attribute holds a value that
        // is not a dimension. The radius then stays 0 and gets the default below.
        try {
            arcRadius = ta.getDimension(4, 0);
        } catch (UnsupportedOperationException ignore) {
        }
        ta.recycle();

        // The default radius puts the ring's center line half a stroke outside size: size 80 and
        // stroke 10 give 85.
        arcRadius = arcRadius == 0 ? size + strokeWidth / 2 : arcRadius;
    }

    protected void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public long getTotalProgress() {
        return totalProgress;
    }

    @Override
    protected void onDraw(Canvas c) {
        // The center is recomputed on every draw, so a size change needs no extra handling.
        centerX = (int) (getWidth() / 2.f);
      centerY = (int) (getHeight() / 2.f);
      RectF bgRect = new RectF();
      bgRect.left = centerX - arcRadius;
      bgRect.top = centerY - arcRadius;
      bgRect.right = centerX - arcRadius + arcRadius * 2;
      bgRect.bottom = centerY - arcRadius + arcRadius * 2;
      c.drawArc(bgRect, 0, 360, false, ringPaint);

      // The arc is drawn only while a target is set; displayProgress 25 of 100 sweeps 90 degrees
      // from 12 o'clock.
      if (targetProgress > 0) {
          RectF progress = new RectF();
          progress.left = centerX - arcRadius;
          progress.top = centerY - arcRadius;
          progress.right = centerX - arcRadius + arcRadius * 2;
          progress.bottom = centerY - arcRadius + arcRadius * 2;
          c.drawArc(progress, -90, (displayProgress / (float)totalProgress) * 360
            , false, progressPaint);
      }
    }

    /**
     * Ends a run that has not reached 100, for example an export cancelled at 40; the next
     * setProgress starts a fresh one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        targetProgress = 0;
        displayProgress = 100;
        completed = true;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setProgress(int progress) {
        // A new loop starts only while the target is 0, as before the first call or after detach;
        // otherwise calls just move the running loop's target. completed is cleared after
        // scheduling, before the first tick 100 ms later.
        if (targetProgress == 0) {
            displayProgress = 0;
            animateProgress();
            completed = false;
        }
        this.targetProgress = progress;
    }

    /**
     * onProgress receives each shown value, and onComplete fires once per run.
     */
    public interface CompleteListener {
        void onComplete();
        void onProgress(int progress);
    }
}
