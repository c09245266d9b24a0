/*
 * A FrameLayout that can draw white 1dp guide segments through its center and apply a full
 * transform in one call. When vBaseline is set, onDraw draws horizontal segments at mid height,
 * each running from a side edge inward by a fifth of the width. hBaseline draws the matching
 * vertical segments at mid width from the top and bottom edges.
 */
package com.prilaren.indieb.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.indieb.util.DisplayUtils;

public class Attachment extends FrameLayout {
    private Paint anchorPaint;
    private boolean vBaseline;
    private boolean hBaseline;

    public Attachment(@NonNull Context context) {
        this(context, null);
    }

    public Attachment(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Attachment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        anchorPaint = new Paint();
        anchorPaint.setAntiAlias(true);
        anchorPaint.setStyle(Paint.Style.STROKE);
        anchorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        anchorPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (anchorPaint != null) {
            if (vBaseline) {
                // Example: with width 500 and height 300, the segments run from x 0 to 100 and
                // from 400 to 500 at y 150, which leaves the middle three fifths clear.
                canvas.drawLine(getWidth() / 5f, getHeight() / 2f, 0, getHeight() / 2f, anchorPaint);
                canvas.drawLine(getWidth() / 5f * 4, getHeight() / 2f, getWidth(), getHeight() / 2f, anchorPaint);
            }
            if (hBaseline) {
                canvas.drawLine(getWidth() / 2f, getHeight() / 5f, getWidth() / 2f, 0, anchorPaint);
                canvas.drawLine(getWidth() / 2f, getHeight() / 5f * 4, getWidth() / 2f, getHeight(), anchorPaint);
            }
        }
    }

    /**
     * Only stores the flag, so the lines change on the next draw of the view.
     */
    public void setHBaseline(boolean h) {
        this.hBaseline = h;
    }

    public void setVBaseline(boolean v) {
        this.vBaseline = v;
    }

    /**
     * Translation is in pixels and rotation in degrees, all set as view properties that act around
     * the view's pivot.
     */
    public void setTransform(float translateX, float translateY, float scaleX, float scaleY, float rotationZ) {
        setTranslationX(translateX);
        setTranslationY(translateY);
        setScaleX(scaleX);
        setScaleY(scaleY);
        setRotation(rotationZ);
    }
}
