/*
 * Shows a round loupe that samples the color of a bitmap under its center and reports that color
 * when the finger lifts. A caller supplies the bitmap and the offset between this view and that
 * bitmap, then calls reset. reset centers the loupe, builds the three ring rectangles and samples
 * the bitmap's middle pixel. Each drag step clamps the touch, lifts it 150 px and hands it to
 * updateCircle, which moves the rings and resamples. Lifting recycles the bitmap and passes the
 * last sampled color to onFinish, and the finished flag then refuses touches until reset is called
 * again.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.indieb.util.DisplayUtils;

public class ColorPicker extends View {

    private int centerX;
    private int centerY;
    private int innerRadius = 135;
    private int middleRadius = 150;
    private int outerRadius = 165;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint crosshairPaint;
    private RectF outerRect;
    private RectF middleRect;
    private RectF innerRect;
    private Bitmap bitmap;
    private int offsetX;
    private int offsetY;
    private int pixelColor;
    private PickerListener pickerListener;
    private boolean finished = false;

    /**
     * Only the constructor that takes attributes creates the paints and the dp-based radii; this
     * one leaves them unset.
     */
    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(1f));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(DisplayUtils.dpToPx(20f));

        crosshairPaint = new Paint();
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setColor(Color.WHITE);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(2f);

        // These dp radii replace the field defaults. The 20 dp fill stroke is centered on the 62
        // dp circle, so it spans 52 to 72 dp and exactly fills the gap between the inner and outer
        // white rings.
        innerRadius = DisplayUtils.dpToPx(52f);
        middleRadius = DisplayUtils.dpToPx(62f);
        outerRadius = DisplayUtils.dpToPx(72f);

        invalidate();
    }

    /**
     * Recomputes the squares that bound the three rings around centerX, centerY, creating them on
     * first use. updateCircle writes into these objects without creating them, so reset must run
     * once before any drag.
     */
    private void updateRects() {
        if (innerRect == null) innerRect = new RectF();
        if (middleRect == null) middleRect = new RectF();
        if (outerRect == null) outerRect = new RectF();

        innerRect.left = centerX - innerRadius;
        innerRect.right = centerX + innerRadius;
        innerRect.top = centerY - innerRadius;
        innerRect.bottom = centerY + innerRadius;

        middleRect.left = centerX - middleRadius;
        middleRect.right = centerX + middleRadius;
        middleRect.top = centerY - middleRadius;
        middleRect.bottom = centerY + middleRadius;

        outerRect.left = centerX - outerRadius;
        outerRect.right = centerX + outerRadius;
        outerRect.top = centerY - outerRadius;
        outerRect.bottom = centerY + outerRadius;
    }

    /**
     * With a bitmap, this samples its middle pixel and moves the loupe to the middle of this view;
     * without one, the rings are rebuilt around the previous center. Clearing finished re-enables
     * touch.
     */
    public void reset() {
        if (bitmap != null) {
            pixelColor = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            fillPaint.setColor(pixelColor);

            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
        }
        updateRects();
        invalidate();
        finished = false;
    }

    /**
     * The field is nulled only when this call recycles the bitmap, so a bitmap already recycled
     * elsewhere stays referenced.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The offset is subtracted from view coordinates to get bitmap coordinates in updateCircle,
     * and it also bounds the drag in onTouchEvent.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void updateCircle(int x, int y) {
        if (bitmap == null) return;
        centerX = x;
        centerY = y;

        innerRect.left = x - innerRadius;
        innerRect.right = x + innerRadius;
        innerRect.top = y - innerRadius;
        innerRect.bottom = y + innerRadius;

        middleRect.left = x - middleRadius;
        middleRect.right = x + middleRadius;
        middleRect.top = y - middleRadius;
        middleRect.bottom = y + middleRadius;

        outerRect.left = x - outerRadius;
        outerRect.right = x + outerRadius;
        outerRect.top = y - outerRadius;
        outerRect.bottom = y + outerRadius;

        // Maps the loupe center into bitmap pixels and clamps it inside the bitmap so getPixel
        // stays in range. With offsetX 20 and a bitmap 400 wide, centerX 10 gives 0 and centerX
        // 500 gives 399.
        x = Math.max(centerX - offsetX, 0);
        x = Math.min(x, bitmap.getWidth() - 1);

        y = Math.max(centerY - offsetY, 0);
        y = Math.min(y, bitmap.getHeight() - 1);

        pixelColor = bitmap.getPixel(x, y);
        // The channels are split out only for the log line; the full ARGB value is what becomes
        // the fill color.
        int red = (pixelColor >> 16)  & 0x000000FF;
        int green = (pixelColor >> 8) & 0x000000FF;
        int blue = (pixelColor) & 0x000000FF;

        Log.e("ColorPicker", "updateCircle: " + red + " " + green + " " + blue);

        fillPaint.setColor(pixelColor);
        invalidate();
    }

    public PickerListener getPickerListener() {
        return pickerListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until updateRects has created the rectangles, which happens in reset.
        if (innerRect == null || middleRect == null || outerRect == null) return;
        canvas.drawArc(middleRect, 0f, 360f, true, fillPaint);
        canvas.drawArc(innerRect, 0f, 360f, true, ringPaint);
        canvas.drawArc(outerRect, 0f, 360f, true, ringPaint);

        // Each crosshair arm runs from 8 px to 20 dp from the center, leaving an open gap over the
        // sampled point.
        canvas.drawLine(centerX, centerY + 8, centerX, centerY + DisplayUtils.dpToPx(20f), crosshairPaint);
        canvas.drawLine(centerX, centerY - 8, centerX, centerY - DisplayUtils.dpToPx(20f), crosshairPaint);
        canvas.drawLine(centerX + 8, centerY, centerX + DisplayUtils.dpToPx(20f), centerY, crosshairPaint);
        canvas.drawLine(centerX - 8, centerY, centerX - DisplayUtils.dpToPx(20f), centerY, crosshairPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a completed pick, touches are refused until reset clears finished.
        if (!isEnabled() || finished) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pickerListener.onStart();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Keeps the loupe center at least offsetX away from both side edges.
                x = Math.max(offsetX, x);
                x = Math.min(getWidth() - offsetX, x);

                // the picker is drawn 150px above the touch point
                y = Math.max(offsetY + 150, y);
                // Together with the lower bound, this keeps y - 150 between offsetY and
                // getHeight() - offsetY. With offsetY 40, a touch at y 100 is raised to 190 and
                // becomes a center of 40.
                y = Math.min(getHeight() - offsetY + 150, y);
                y -= 150;

                updateCircle(x, y);

                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Without a bitmap the lift is consumed but finished stays false, so a later
                // gesture can still pick.
                if (bitmap == null) {
                    return true;
                } else {
                    finished = true;
                }
                // finished is set before the bitmap is recycled so no new pick can start on it.
                // pixelColor still holds the last sample, which outlives the recycle.
                recycleBitmap();
                pickerListener.onFinish(pixelColor);
                return true;
            }
        }

        // Returning true for other actions keeps the rest of the gesture routed to this view.
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    /**
     * onStart fires on touch down, and onFinish fires once per completed pick with the ARGB color.
     */
    public interface PickerListener {
        void onStart();
        void onFinish(int color);
    }
}
