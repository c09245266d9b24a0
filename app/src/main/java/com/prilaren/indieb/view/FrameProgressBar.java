/*
 * Shows a strip of thumbnails with an effect mask over it and a thin draggable marker on top, and
 * reports the marker position as a fraction of the width. Children are added in drawing order:
 * thumbnails, then the mask, then the marker, so the marker stays above both. Touches move the
 * marker and call the listener, and mask calls pass straight to EffectMaskView. Thumbnails are
 * sized from the current width and height, so they should be added after layout.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.changpeng.instafilter.R;
import com.prilaren.indieb.util.DisplayUtils;

public class FrameProgressBar extends FrameLayout implements View.OnTouchListener {

    private EffectMaskView maskView;
    private LinearLayout clipContainer;
    private ImageView progressThumb;
    private float touchX;
    private float lastX;
    /**
     * Half of the 4 dp marker width, subtracted so the marker is centered on the touch x.
     */
    private float thumbOffset;
    private ProgressListener progressListener;
    private Context context;

    public FrameProgressBar(Context context) {
        super(context);
        this.context = context;
        initViews(context);

        // Gestures are handled in onTouch through this listener rather than by overriding
        // onTouchEvent.
        setOnTouchListener(this::onTouch);
    }

    public FrameProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

        setOnTouchListener(this::onTouch);
    }

    private void initViews(Context context) {
        clipContainer = new LinearLayout(context);
        maskView = new EffectMaskView(context);
        clipContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The same params object, with 7 dp top and bottom margins, is given to both the
        // thumbnails and the mask so they cover the same band.
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.topMargin = DisplayUtils.dpToPx(7f);
        containerParams.bottomMargin = DisplayUtils.dpToPx(7f);
        clipContainer.setLayoutParams(containerParams);
        maskView.setLayoutParams(containerParams);
        addView(clipContainer);
        addView(maskView);

        progressThumb = new ImageView(context);
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(4f), ViewGroup.LayoutParams.MATCH_PARENT);
        thumbOffset = DisplayUtils.dpToPx(2f);
        progressThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        progressThumb.setImageResource(R.drawable.edit_icon_video_slider);
        progressThumb.setLayoutParams(params);
        addView(progressThumb);
    }

    public void addMask(Rect rect) {
        maskView.addRect(rect);
    }

    public void addThumbnail(Bitmap bitmap) {
        // Each thumbnail is a tenth of the current width, so ten fill the strip; before layout
        // both sizes are 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth() / 10, getHeight());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        clipContainer.addView(imageView);
    }

    public void addThumbnailUrl(String url) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth() / 10, getHeight());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        clipContainer.addView(imageView);

        // Glide fills the view later, so the slot is already in the row before the image arrives.
        Glide.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    public void closeMask(int endPos) {
        maskView.closeRect(endPos);
    }

    public void undoMask() {
        maskView.undo();
    }

    public void redoMask() {
        maskView.redo();
    }

    public void extendMask(int endPos) {
        maskView.extendRect(endPos);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a listener the down event is refused, so the rest of the gesture never arrives
        // here.
        if (!isEnabled() || progressListener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                lastX = event.getX();
                progressThumb.setX(touchX - thumbOffset);
                progressListener.onTouchDown();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                // Clamps the touch into the view. With a width of 1000 and an 8 px marker, x -30
                // becomes 0 and x 1200 becomes 992.
                touchX = touchX < 0 ? 0 : touchX;
                touchX = touchX > getWidth() ? getWidth() - progressThumb.getWidth() : touchX;
                progressThumb.setX(touchX - thumbOffset);

                // Throttles updates to moves of more than 1% of the width, which is 10 px on a
                // 1000 px strip. lastX advances only when an update is sent.
                if (Math.abs(touchX - lastX) > (getWidth() * 0.01)) {
                    progressListener.onProgress(touchX / getWidth());
                    lastX = touchX;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // The release reports the last touchX even if the final move was too small to
                // send. A tap with no move reports the down x, unclamped.
                float progress = touchX / getWidth();
                progressListener.onTouchUp(progress);
                return true;
            }
        }
        return true;
    }

    public void setMaskVisibility(int visibility) {
        if (maskView == null) return;
        maskView.setVisibility(visibility);
    }

    /**
     * Expects a value from 0 to 1: 0.5 on a 1000 px strip with a 4 px offset puts the marker at x
     * 496.
     */
    public void setProgress(float progress) {
        progressThumb.setX(getWidth() * progress - thumbOffset);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public interface ProgressListener {
        void onTouchDown();

        void onTouchUp(float progress);

        void onProgress(float progress);
    }
}
