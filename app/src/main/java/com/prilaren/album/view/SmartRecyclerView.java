/*
 * RecyclerView that multiplies fling velocity by a settable factor and lets a caller-supplied
 * InterceptChecker veto touch interception; its view state is not saved.
 */
package com.prilaren.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 控制 fling() 速度；
 * 根据外部设定控制是否拦截touch事件；
 */
public class SmartRecyclerView extends RecyclerView {
    private float speed = 1;

    public SmartRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SmartRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With saving disabled, the view stores no instance state, so nothing is restored after
        // recreation.
        setSaveEnabled(false);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // A speed of 0.5 turns a 4000 px/s fling into 2000; values above 1 make flings travel
        // further.
        return super.fling((int) (velocityX * speed), (int) (velocityY * speed));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A checker returning false lets child views keep the gesture; with no checker set, the
        // default handling applies.
        if (interceptChecker != null && !interceptChecker.shouldIntercept()) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    private InterceptChecker interceptChecker;

    public interface InterceptChecker {
        boolean shouldIntercept();
    }

    public void setInterceptListener(InterceptChecker interceptChecker) {
        this.interceptChecker = interceptChecker;
    }
}
