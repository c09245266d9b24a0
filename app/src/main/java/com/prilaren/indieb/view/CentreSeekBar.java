/*
 * Slider for a value from 0 to 1, with a highlighted span drawn from a neutral point to the thumb.
 * The neutral point is the centre, or the left end when zeroStart is set. While dragging, each
 * value goes to onProgressChanging. When the finger lifts, the value may snap to the neutral
 * point, and onProgressChanged then reports only whether the value differs from neutral.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.indieb.util.DisplayUtils;

/**
 * 0..1 slider whose neutral point is the centre (0.5), or the left end (0) in zero-start mode.
 * The span between the neutral point and the value is highlighted; a drag that ends within 2% of
 * the neutral point snaps to it.
 */
public class CentreSeekBar extends View {

    private static final float SNAP = 0.02f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius = DisplayUtils.dpToPx(8f);
    private boolean zeroStart;
    private float value = 0.5f;
    private ProgressChangeListener listener;

    public CentreSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DisplayUtils.dpToPx(3f));
    }

    public boolean isZeroStart() {
        return zeroStart;
    }

    public void setZeroStart(boolean zeroStart) {
        this.zeroStart = zeroStart;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    private float neutral() {
        return zeroStart ? 0f : 0.5f;
    }

    /**
     * Maps 0..1 onto the width minus a thumb radius at each end, so the thumb is never clipped.
     */
    private float xOf(float v) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(0f), cy, xOf(1f), cy, paint);
        paint.setColor(0xFFFFB701);
        // Drawn from the neutral point to the value, so it grows left or right of the centre; at
        // neutral it has zero length.
        canvas.drawLine(xOf(neutral()), cy, xOf(value), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(xOf(value), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float span = getWidth() - 2 * thumbRadius;
        // With no usable width the touch is ignored.
        if (span <= 0) return false;
        float v = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / span));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents from stealing the drag, then falls through so the press position
                // becomes the value.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                value = v;
                if (listener != null) listener.onProgressChanging(value);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example in centre mode: releasing at 0.51 gives |0.01| < 0.02, so the value
                // snaps to 0.5 and listeners hear it; releasing at 0.53 leaves it. A value already
                // at neutral skips this step.
                if (value != neutral() && Math.abs(value - neutral()) < SNAP) {
                    value = neutral();
                    if (listener != null) listener.onProgressChanging(value);
                    invalidate();
                }
                if (listener != null) listener.onProgressChanged(value != neutral());
                return true;
        }
        return true;
    }

    public interface ProgressChangeListener {
        void onProgressChanging(float progress);

        void onProgressChanged(boolean hasProgress);
    }
}
