/*
 * Base overlay layout for view effects. addDecorViews records the target size and adds up to four
 * image decorations (top, bottom, left, full-screen) taken from a ViewEffect, and subclasses add
 * text views on top. Subclasses override updateTime, which does nothing here, and pair
 * throttleElapsed with formatDate so their clock text refreshes at most about every 500 ms.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.indieb.bean.filter.ViewEffect;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EffectLayerView extends RelativeLayout {
    /**
     * Epoch ms of the last accepted refresh; it starts at 0, so the first throttleElapsed call
     * always passes.
     */
    private long lastUpdateTime;
    protected ImageView topDecorView;
    protected ImageView bottomDecorView;

    private int viewWidth;
    private int viewHeight;

    public EffectLayerView(Context context) {
        super(context);
    }

    public EffectLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Formats the current time in the default locale, with a new formatter on each call.
     */
    protected String formatDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Passes only when more than 500 ms have gone by since the last pass, and then records the new
     * time. After a pass at t=1000, a call at 1300 fails (300 ms) and a call at 1600 passes (600
     * ms).
     */
    protected boolean throttleElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime > 500) {
            lastUpdateTime = now;
            return true;
        }
        return false;
    }

    /**
     * The size is stored before the null check, so the getters report the last call even without
     * an effect. Views are added top, bottom, left, then full-screen, so later ones draw above
     * earlier ones and the full-screen layer covers the rest.
     */
    public void addDecorViews(ViewEffect viewEffect, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (viewEffect == null) {
            return;
        }

        // top decoration
        Bitmap topDecor = viewEffect.getTopDecor(viewWidth, viewHeight);
        if (topDecor != null) {
            topDecorView = new ImageView(getContext());
            topDecorView.setImageBitmap(topDecor);
            topDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Top and bottom strips span the full width and take their height from the bitmap; the
            // left strip spans the full height instead.
            LayoutParams topParams = new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topDecorView.setLayoutParams(topParams);
            addView(topDecorView, topParams);
        }

        // bottom decoration
        Bitmap bottomDecor = viewEffect.getBottomDecor(viewWidth, viewHeight);
        if (bottomDecor != null) {
            bottomDecorView = new ImageView(getContext());
            bottomDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomDecorView.setImageBitmap(bottomDecor);
            LayoutParams bottomParams = new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDecorView.setLayoutParams(bottomParams);
            addView(bottomDecorView, bottomParams);
        }

        // left decoration
        Bitmap leftDecor = viewEffect.getLeftDecor(viewWidth, viewHeight);
        if (leftDecor != null) {
            ImageView left = new ImageView(getContext());
            left.setScaleType(ImageView.ScaleType.FIT_XY);
            left.setImageBitmap(leftDecor);
            LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            left.setLayoutParams(leftParams);
            addView(left, leftParams);
        }

        //full screen
        Bitmap fullscreenDecor = viewEffect.getFullScreenDecor(viewWidth, viewHeight);
        if (fullscreenDecor != null) {
            ImageView fullscreen = new ImageView(getContext());
            fullscreen.setScaleType(ImageView.ScaleType.FIT_XY);
            fullscreen.setImageBitmap(fullscreenDecor);
            LayoutParams fullsreenParams = new LayoutParams(viewWidth, viewHeight);
            fullsreenParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fullsreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            fullscreen.setLayoutParams(fullsreenParams);
            addView(fullscreen, fullsreenParams);
        }
    }

    /**
     * Hook for subclasses that show the time; empty here.
     */
    public void updateTime() {
    }

    public RelativeLayout.LayoutParams getMatchParentParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Sets the measured size straight from the measure specs before the normal pass, and logs an
     * IllegalStateException rather than rethrowing it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
