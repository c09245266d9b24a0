/*
 * Horizontal slider for one colour adjustment, reporting a value from 0 to 1. The track is laid
 * out again from the current size before every draw and every touch, so the draw and touch code
 * always use the same geometry. A drag reports each new value through onProgressChanging, and the
 * final value goes to onProgressChanged when the finger lifts or the gesture is cancelled.
 * setProgress only clamps the value and redraws; it never calls the listener.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.indieb.util.DisplayUtils;

/**
 * Horizontal 0..1 slider of the adjust panel: its name on the left, then a track drawn from a
 * bitmap (a plain line without one) and a round thumb.
 */
public class AdjustColorSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Left strip kept for the name; the track starts after it.
     */
    private final float labelWidth = DisplayUtils.dpToPx(56f);
    private final float thumbRadius = DisplayUtils.dpToPx(8f);
    private Bitmap progressBg;
    private String name = "";
    private float progress;
    private ProgressChangeListener listener;

    public AdjustColorSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DisplayUtils.spToPx(12f));
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    public void setProgressBg(Bitmap bitmap) {
        progressBg = bitmap;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    private void layoutTrack() {
        float cy = getHeight() / 2f;
        float h = DisplayUtils.dpToPx(4f);
        // The track is inset by the thumb radius at both ends, so the thumb stays inside the view
        // at 0 and at 1.
        track.set(labelWidth + thumbRadius, cy - h / 2, getWidth() - thumbRadius, cy + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutTrack();
        paint.setColor(Color.WHITE);
        // Ascent is negative and descent positive, so subtracting half their sum from the centre
        // line puts the text's visual middle at the view's middle.
        canvas.drawText(name, 0, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        // A recycled bitmap cannot be drawn, so it falls back to the grey bar.
        if (progressBg != null && !progressBg.isRecycled()) {
            canvas.drawBitmap(progressBg, null, track, paint);
        } else {
            paint.setColor(Color.GRAY);
            canvas.drawRect(track, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(track.left + track.width() * progress, track.centerY(), thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutTrack();
        // Before the first layout, or when the view is too narrow, the track has no width, so the
        // touch is not consumed.
        if (track.width() <= 0) return false;
        // Example: label 100px, thumb 20px, view 400px wide gives a track from 120 to 380; a touch
        // at x=250 gives (250-120)/260 = 0.5, and any touch outside the track clamps to 0 or 1.
        float p = Math.max(0f, Math.min(1f, (event.getX() - track.left) / track.width()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag, then falls through so the
                // down position also sets the value.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                progress = p;
                if (listener != null) listener.onProgressChanging(progress);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onProgressChanged(progress);
                return true;
        }
        return true;
    }

    public interface ProgressChangeListener {
        void onProgressChanging(float progress);

        void onProgressChanged(float progress);
    }
}
