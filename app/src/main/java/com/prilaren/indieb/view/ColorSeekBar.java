/*
 * Draws a horizontal hue slider whose value runs from 0 to maxProgress, with a name label on the
 * left and the current number on the right. The constructor adds both text views, builds a
 * 360-step hue table, and converts the margins and track thickness to pixels once. Every layout
 * then rebuilds the track rectangle and its gradient shader between the margins. Touches and
 * setProgress turn a position or value into progress, notify the listener, refresh the number and
 * redraw. The thumb is drawn at the matching x and grows while pressed through animateThumb;
 * onTouchEvent does nothing until the first layout has created trackRect.
 */
package com.prilaren.indieb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.util.DisplayUtils;

public class ColorSeekBar extends BaseSeekBar {

    private Rect trackRect;
    private Paint thumbPaint;
    private Paint gradientPaint;
	private float thumbRadius = DisplayUtils.dpToPx(6.5f);
	private LinearGradient gradient;
	private SeekBarChangeListener listener;
    /**
     * Holds one fully saturated, full-value color per hue degree from 0 to 359. They are spread
     * evenly along the gradient because no positions are passed.
     */
    private int[] hueColors = new int[360];
	/**
	 * These three start as dp values and are turned into pixels in initHueColors. trackPadding
	 * ends up as the track's thickness, and the margins as the gap on each side.
	 */
	private int trackPadding = 4;
	private float leftMargin = 73;
	private float rightMargin = 73;
	private TextView valueText;
	private TextView valueLabel;
	private String barName = "Color";
	private int progress = 0;
	private int maxProgress = 100;
	private boolean lightText = true;

	public ColorSeekBar(Context context) {
		this(context, true);
	}

	public ColorSeekBar(Context context, boolean isLightText) {
		super(context);
		this.lightText = isLightText;
		initViews(context);
		initThumbPaint();
	}

	/**
	 * Rounds to the nearest pixel: 73 dp at density 1.5 gives 109.5, plus 0.5 is 110.
	 */
	private int dpToPx(float dp) {
		return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	private void drawTrack(Canvas c) {
		c.drawRect(trackRect, gradientPaint);
	}

	private void drawThumb(Canvas c) {
		c.drawCircle(getThumbLeft(), getHeight() / 2, thumbRadius, thumbPaint);
	}

	private void initHueColors() {
		for (int i = 0; i < hueColors.length; i++)
			hueColors[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		// Runs once from the constructor; a second call would scale the already converted values
		// again.
		trackPadding = dpToPx(trackPadding);
		leftMargin = dpToPx(leftMargin);
		rightMargin = dpToPx(rightMargin);
	}

	/**
	 * Only right - left and bottom - top are used, so the track is placed in this view's own
	 * coordinates. With a height of 100 and a 12 px track, the track spans y 44 to 56.
	 */
	private void layoutTrack(int left, int top, int right, int bottom) {
		int trackLeft = (int) leftMargin;
		int trackRight = (int) (right - left - rightMargin);
		int trackTop = (int) ((bottom - top - trackPadding) * .5f);
		int trackBottom = trackTop + trackPadding;
		this.trackRect = new Rect(trackLeft, trackTop, trackRight, trackBottom);
		// The gradient runs corner to corner across the thin track, so the hue changes almost
		// entirely along x.
		this.gradient = new LinearGradient(trackLeft, trackTop, trackRight, trackBottom, hueColors, null, Shader.TileMode.REPEAT);
		gradientPaint.setShader(gradient);
	}

	/**
	 * Progress 50 of 100, on a track that starts at x 200 and is 400 wide, puts the thumb center
	 * at x 400.
	 */
	private int getThumbLeft() {
		float relPos = progress * 1.0f / maxProgress;
		return (int) (trackRect.left + trackRect.width() * relPos);
	}

	private void initThumbPaint() {
		thumbPaint = new Paint();
		thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		thumbPaint.setColor(0xff343434);
		thumbPaint.setAntiAlias(true);
	}

	/**
	 * Both text views get fixed widths and are centered vertically. The value text is pinned to
	 * the right edge, and the label keeps the default left position.
	 */
	private void initViews(Context context) {
		valueLabel = new TextView(context);
		valueLabel.setTextSize(15f);
		valueLabel.setTextColor(lightText ? Color.WHITE : Color.BLACK);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(dpToPx(72f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		valueLabel.setGravity(Gravity.CENTER);
		valueLabel.setText(barName);
		valueLabel.setLayoutParams(labelParams);

		valueText = new TextView(context);
		valueText.setTextSize(15f);
		valueText.setTextColor(lightText ? Color.WHITE : Color.BLACK);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(dpToPx(64f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		valueText.setGravity(Gravity.CENTER);
		valueText.setText(progress + "");
		valueText.setLayoutParams(textParams);

		addView(valueLabel);
		addView(valueText);
		initHueColors();
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * The animated value scales the 6.5 dp base radius, not the current one. A press from 1 to 1.2
	 * therefore always ends near 7.8 dp, whatever the radius was, and the int cast drops
	 * fractions.
	 */
	public void animateThumb(float startSize, float endSize, int animTime) {
    	ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
		animator.setDuration(animTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float)animation.getAnimatedValue();
				int radius = (int)(DisplayUtils.dpToPx(6.5f) * val);
				thumbRadius = radius;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		drawTrack(c);
		drawThumb(c);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// keep the parent from taking over the drag
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutTrack(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the first layout there is no track to map touches onto, so touches are refused.
		if (trackRect == null) return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the margins returns false, so the rest of that gesture is not
			// delivered here. The right limit is measured from the screen width, not from this
			// view's width.
			if (event.getX() < leftMargin || event.getX() > DisplayUtils.getScreenWidth() - rightMargin) return false;
			// Maps the position along the track to a clamped value. With the track starting at x
			// 146 and 400 wide, x 246 gives 0.25 and progress 25, and any x left of 146 gives 0.
			float relPos = (event.getX() - trackRect.left) * 1.f / trackRect.width();
			progress = (int) (maxProgress * relPos);
			progress = Math.max(0, progress);
			progress = Math.min(maxProgress, progress);
			if (listener != null) listener.onProgressChanged(this, progress);
			invalidate();
			valueText.setText(progress + "");
			animateThumb(1.f, 1.2f, 200);
			return true;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float relPos = (event.getX() - trackRect.left) * 1.f / trackRect.width();
			progress = (int) (maxProgress * relPos);
			progress = Math.max(0, progress);
			progress = Math.min(maxProgress, progress);
			if (listener != null) listener.onProgressChanged(this, progress);
			valueText.setText(progress + "");
			invalidate();
			return true;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() ==  MotionEvent.ACTION_CANCEL) {
			animateThumb(1.2f, 1.f, 200);
		}
		return true;

	}

	@Override
	public void setBarName(String name) {
		barName = name;
		if (valueLabel != null) valueLabel.setText(barName);
	}

	@Override
	public void setProgress(int progress) {
		if (hueColors == null) return;

		// Programmatic values are clamped like touches, so -5 becomes 0 and 150 becomes 100, and
		// they also reach the listener.
		progress = Math.max(0, progress);
		progress = Math.min(maxProgress, progress);
		this.progress = progress;
		if (listener != null) listener.onProgressChanged(this, progress);
		valueText.setText(progress + "");
		invalidate();
	}

	@Override
	public void setSeekBarChangeListener(SeekBarChangeListener l) {
		this.listener = l;
	}
}
