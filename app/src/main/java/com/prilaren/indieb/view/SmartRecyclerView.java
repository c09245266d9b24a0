/*
 * Extends RecyclerView with helpers that work only when the layout manager is a
 * LinearLayoutManager: they scroll an item to the start or to the center, and read the first fully
 * visible item with its left edge. It also has a switch for scrolling in SmoothLinearLayoutManager
 * and a multiplier on fling speed. State saving is turned off, so the framework does not restore
 * the scroll position when the view is recreated.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.indieb.util.DisplayUtils;

public class SmartRecyclerView extends RecyclerView {

    public SmartRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SmartRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(false);
    }

    /**
     * 1 is default
     */
    private float speed = 1f;

    /**
     * Scales both fling velocities: values below 1 shorten flings and values above 1 lengthen
     * them.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void scrollItemToTop(int position) {
        // Negative positions are ignored, and offset 0 puts the item's start at the list's start.
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }


    public void centerItem(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                // The offset is where the item's start edge lands. A list 1080 wide and an item
                // 200 wide give 540 - 100 = 440, which centers the item.
                layoutManager.scrollToPositionWithOffset(position, getWidth() / 2 - view.getWidth() / 2);
            } else {
                // The item is not laid out, so its width is unknown. This offset centers it as if
                // it were 70dp wide in a list as wide as the screen.
                layoutManager.scrollToPositionWithOffset(position, DisplayUtils.getScreenWidth() / 2 - DisplayUtils.dpToPx(35.0f));
            }
        }
    }

    public void setCanScroll(boolean canScroll) {
        if (getLayoutManager() != null && getLayoutManager() instanceof SmoothLinearLayoutManager) {
            ((SmoothLinearLayoutManager) getLayoutManager()).canScroll = canScroll;
        }
    }

    public class ScrollPosition {
        public ScrollPosition(int index, int offset) {

        }
    }

    /**
     * 获取第一个完全可见item和其偏移量
     */
    @NonNull
    public ScrollPosition getFirstCompletelyVisiblePosition() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return new ScrollPosition(0, 0);
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // This can be RecyclerView.NO_POSITION when no item is fully visible.
        int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstItemPosition);
        if (view == null) {
            return new ScrollPosition(firstItemPosition, 0);
        } else {
            return new ScrollPosition(firstItemPosition, view.getLeft());
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Compound assignment casts back to int and drops the fraction: 1001 at speed 0.5 gives
        // 500.
        velocityX *= speed;
        velocityY *= speed;
        return super.fling(velocityX, velocityY);
    }
}
