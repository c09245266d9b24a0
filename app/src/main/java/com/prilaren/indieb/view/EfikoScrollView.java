/*
 * Scrolls vertically like a normal ScrollView, reports each vertical scroll change, and turns a
 * long, flat drag to the right into a swipe callback. The start point is stored on touch down.
 * Each move measures the drag angle from horizontal. Once that angle is below 0.3 radians with
 * more than 200 px of rightward travel, it fires onSwipe and consumes that move instead of
 * scrolling.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EfikoScrollView extends ScrollView {

    PointF downPoint;
    PointF movePoint;
    public SwipeListener swipeListener;

    public interface SwipeListener {
        void onSwipe();
    }

    public interface ScrollListener {
        void onScrolled(int currentScrollY, int previousScrollY);
    }

    public ScrollListener scrollListener;

    public EfikoScrollView(Context context) {
        super(context);
        downPoint = new PointF();
        movePoint = new PointF();
    }

    public EfikoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        downPoint = new PointF();
        movePoint = new PointF();
    }

    public EfikoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        downPoint = new PointF();
        movePoint = new PointF();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical offsets reach the listener.
        if (scrollListener != null) scrollListener.onScrolled(t, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                movePoint.set(ev.getX(), ev.getY());
                // k is the drag angle from horizontal, in radians. When the horizontal travel is 1
                // px or less, k is set to 1.5, nearly vertical, which also avoids dividing by a
                // tiny distance.
                double k = Math.abs(movePoint.x - downPoint.x) > 1 ?
                        Math.atan(Math.abs(downPoint.y - movePoint.y) /  Math.abs(movePoint.x - downPoint.x)) : 1.5;
                // A drag 250 px right and 50 px down gives atan(0.2), about 0.2, so it counts; the
                // same drag to the left never does. onSwipe fires again on every later move that
                // still qualifies.
                if (k < 0.3 && (movePoint.x - downPoint.x) > 200) {
                    if (swipeListener != null) swipeListener.onSwipe();
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_DOWN:
                downPoint.set(ev.getX(), ev.getY());
                return super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setHorizontalScrollListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
