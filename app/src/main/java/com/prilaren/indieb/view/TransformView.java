/*
 * Hosts one Attachment view and turns one-finger drags into translation and two-finger pinches
 * into scale and rotation. Each change goes to a TransformListener, and translation and scale also
 * go to the attachment. initSize must run first to set the size that bounds use, and a listener
 * must be set before touches, setScale or animateScale. Translation stays inside a box that grows
 * with scale. Scale may pass 0.3–5 for a moment and is then animated back. Near the
 * translateFraction offset, or near a multiple of 90°, onAligned fires, guide lines are drawn, and
 * release snaps to that value.
 */
package com.prilaren.indieb.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.indieb.bean.Attachment;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.thread.ThreadManager;

/**
 * 存储旋转、平移、缩放数据以及动画
 */

public class TransformView extends FrameLayout {
    /**
     * initSize sets this to (0, 0). It is subtracted from translation before every report.
     */
    private PointF origin = new PointF();
    /**
     * Holds the live offset in pixels, checked against the scale-dependent bounds.
     */
    private PointF translation = new PointF();

    /**
     * Holds the last position of pointer 0. During a drag, each move measures its delta from here.
     */
    private PointF firstPoint = new PointF();
    private PointF secondPoint = new PointF();

    /**
     * 0 means idle, 1 means a one-finger drag and 2 means a two-finger pinch.
     */
    private int                 touchMode                    = 0;
    private TransformListener   listener;
    /**
     * Holds the finger distance when the pinch started, the divisor of every scale step.
     */
    private float startDistance;
    private Paint guidePaint;
    private boolean alignedX;
    private boolean alignedY;
    /**
     * These flags are set when a snap-back animation starts and cleared on ACTION_DOWN. While set,
     * they tighten the scale limits in updateScale.
     */
    private boolean atMinScale;
    private boolean atMaxScale;

    public TransformView(@NonNull Context context) {
        super(context);
    }

    public TransformView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 使能从上次向当前方向偏移
     */
    private void moveBy(float x, float y) {
        // The half-size of the bounds is ratio × size × mean of base and live scale. Width 400,
        // ratioX 1, base 1 and scale 1 give ±400. The step is applied only when the result stays
        // inside on both axes. Otherwise it is dropped whole.
        float maxY = ratioY * height * ((baseScaleY + scale) * 0.5f);
        float minY = -ratioY * height * ((baseScaleY + scale) * 0.5f);
        float maxX = ratioX * width * ((baseScaleX + scale) * 0.5f);
        float minX = -ratioX * width * ((baseScaleX + scale) * 0.5f);

        // x，y轴方向均可移动
        if (translation.y + y <= maxY && translation.y + y >= minY && translation.x + x <= maxX && translation.x + x >= minX) {
            if (translation.x + x < maxX || translation.x + x > minX || translation.y + y < maxY || translation.y + y > minY) {
                // 只有x轴方向可移动
                if (translation.x + x >= maxX && translation.x + x <= minX) {
                    translation.offset(x, 0);
                } else if (translation.y + y >= maxY && translation.y + y <= minY) {
                    // 只有y轴方向可移动
                    translation.offset(0, y);
                } else {
                    translation.offset(x, y);
                }
            } else {
                translation.offset(x, y);
            }
        }
        // XY轴分量是否相似
        boolean alignedXBefore = alignedX;
        boolean alignedYBefore = alignedY;
        // The target is the external offset times the ratio. With translateX 50, a translation of
        // 55 counts as aligned and 62 does not.
        alignedX = Math.abs(translation.x - origin.x - translateX * ratioX) < 10;
        alignedY = Math.abs(translation.y - origin.y - translateY * ratioY) < 10;
        // Fires only on the change from unaligned to aligned. The else-if means it fires once even
        // when both axes align in the same step.
        if (!alignedXBefore && alignedX) {
            listener.onAligned();
        } else if (!alignedYBefore && alignedY) {
            listener.onAligned();
        }

        // Uses lastScale, the scale committed at the last release. In a pure drag it matches
        // scale.
        if (attachment != null) {
            attachment.setTransform(translation.x - origin.x, translation.y - origin.y, lastScale, lastScale, 0f);
        }
        // Only this drag path checks canInvalidate. Release always redraws.
        if (canInvalidate) {
            invalidate();
        }
        // Translation is reported as a fraction of width × ratio: 100 px at width 400 and ratio 1
        // gives 0.25.
        listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), lastScale * baseScaleX, lastScale * baseScaleY, rotation);
    }

    // 旋转角度
    private float lastAngle   = 0f;
    private float rotation    = 0f;
    private boolean snapRotation = true;

    private void updateRotation() {
        // Gives the angle of the line from the second finger to the first, in degrees, from atan2.
        float angle = (float) Math.toDegrees(Math.atan2(firstPoint.y - secondPoint.y, firstPoint.x - secondPoint.x));
        boolean snapBefore = snapRotation;
        // Rotation sums the changes between move events, so it is not kept within one turn.
        rotation += (angle - lastAngle) % 360;
        lastAngle = angle;

        // Java's % keeps the sign, hence the abs. 87° gives 87, which is above 85, and -3° gives
        // 3, which is below 5. Both count as snapped.
        snapRotation = Math.abs(rotation % 90f) < 5f || Math.abs(rotation % 90f) > 85f;
        if (snapRotation && !snapBefore) {
            listener.onAligned();
        }
    }

    // 推拉距离
    private float lastScale      = 1f;
    /**
     * lastScale is the scale committed at release or at the end of an animation, and each pinch
     * multiplies onto it. baseScaleX and baseScaleY come from setScale and multiply the reported
     * scale and the attachment's layout size. translateX and translateY hold the translateFraction
     * offset in pixels.
     */
    private float scale          = 1f;
    private float baseScaleX=1;
    private float baseScaleY=1;
    private float translateX     = 0f;
    private float translateY     = 0f;

    private void updateScale() {
        // Fingers moving from 100 to 150 apart with lastScale 2 give 1.5 × 2 = 3.
        float scaleValue = (float) Math.sqrt((firstPoint.x - secondPoint.x) * (firstPoint.x - secondPoint.x) + (firstPoint.y - secondPoint.y) * (firstPoint.y - secondPoint.y)) / startDistance;
        scale = scaleValue * lastScale;
        // 触顶或触底时可以稍微缩小或放大
        if (atMinScale) {
            scale = Math.max(scale, 0.3f);
        } else {
            scale = Math.max(scale, 0.25f);
        }
        if (atMaxScale) {
            scale = Math.min(scale, 5f);
        } else {
            scale = Math.min(scale, 5.5f);
        }

        // The bounds shrink with scale, so translation is pulled back in. Without this, later
        // pinches and drags would be ignored.
        clampTranslation();

        if (attachment != null) {
            attachment.setTransform(translation.x - origin.x, translation.y - origin.y, scale, scale, 0f);
        }
        listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), scale * baseScaleX, scale * baseScaleY, rotation);
        // An overshoot schedules a check 200 ms later. If scale is still out of range and no snap
        // is running, gestures stop and scale animates back over 200 ms. The recheck covers a
        // pinch that has already come back.
        if (scale > 5f) {
            ThreadManager.getInstance().postToMainDelayed(()->{
                if (scale > 5f && !atMaxScale) {
                    atMaxScale = true;
                    touchMode = 0;
                    gestureEnabled = false;
                    animateScale(scale, 5f, 200);
                }
            }, 200L);
        } else if (scale < 0.3f) {
            ThreadManager.getInstance().postToMainDelayed(()->{
                if (scale < 0.3f && !atMinScale) {
                    atMinScale = true;
                    touchMode = 0;
                    gestureEnabled = false;
                    animateScale(scale, 0.3f, 200);
                }
            }, 200L);
        }
    }

    /**
     * Keeps translation within the box that moveBy and the pinch check use, which shrinks with the
     * scale: width 400 at scale 0.5 allows ±300. Outside it, pinches and drag steps are ignored.
     */
    private void clampTranslation() {
        float maxX = ratioX * width * ((baseScaleX + scale) * 0.5f);
        float maxY = ratioY * height * ((baseScaleY + scale) * 0.5f);
        translation.x = Math.max(-maxX, Math.min(maxX, translation.x));
        translation.y = Math.max(-maxY, Math.min(maxY, translation.y));
    }

    /**
     * These getters override View's and return the gesture values, not the view's own properties.
     * getScaleX with base 2 and scale 1.5 returns 3.
     */
    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public float getScaleX() {
        return baseScaleX*scale;
    }

    @Override
    public float getScaleY() {
        return baseScaleY*scale;
    }

    /**
     * Returns the external offset in pixels set by translateFraction, not the live drag
     * translation.
     */
    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * transX and transY are fractions of width × ratio and height × ratio. scaleX and scaleY
     * already include the base scale.
     */
    public interface TransformListener {
        void onTransformChanged(float transX, float transY, float scaleX, float scaleY, float rotation);

        // 手指抬起
        void onTransformEnd();

        // 绘制对齐参考线或提示对齐
        void onAligned();

        // 手指按下
        void onStart();
    }

    // 宽高相对于对应的视频宽高
    private float width, height;
    /**
     * The only child. setAttachment removes any earlier one.
     */
    private Attachment attachment;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        if (this.attachment != null) {
            this.attachment = null;
            removeAllViews();

        }
        // The size comes from initSize and the base scale: width 300 at base 1.5 gives 450. So
        // initSize and setScale must run before this.
        LayoutParams params = new LayoutParams((int) (width * baseScaleX), (int) (height * baseScaleY));
        params.gravity = Gravity.CENTER;
        attachment.setLayoutParams(params);

        this.attachment = attachment;
        addView(attachment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled view returns false, so the touch is not consumed here.
        if (isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each guide is two segments on the center line covering the outer fifths and leaving the
        // middle three fifths empty. alignedY draws the horizontal one and alignedX the vertical
        // one.
        if (guidePaint != null) {
            if (alignedY) {
                canvas.drawLine(getWidth() / 5f, getHeight()/2f, 0, getHeight()/2f, guidePaint);
                canvas.drawLine(getWidth() / 5f * 4, getHeight()/2f, getWidth(), getHeight()/2f, guidePaint);
            }
            if (alignedX) {
                canvas.drawLine(getWidth()/2f, getHeight()/5f, getWidth()/2f, 0, guidePaint);
                canvas.drawLine(getWidth()/2f, getHeight()/5f * 4, getWidth()/2f, getHeight(), guidePaint);
            }
        }
    }

    /**
     * False while a snap-back animation runs. Release or the end of the animation sets it back to
     * true.
     */
    private boolean gestureEnabled = true;

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored. An enabled view always returns true, so it keeps getting
        // the rest of the gesture.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        // 正在执行动画时禁用触摸
        if (!gestureEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPoint.set(event.getX(), event.getY());
                if (touchMode == 0) {
                    touchMode = 1;
                }
                // Clearing the flags restores the wider scale limits for the new gesture.
                atMinScale = false;
                atMaxScale = false;
                listener.onStart();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                firstPoint.set(event.getX(0), event.getY(0));
                if (event.getPointerCount() > 1) {
                    secondPoint.set(event.getX(1), event.getY(1));
                }
                // The baseline distance and angle are taken here, so the first pinch move makes no
                // jump in scale or rotation.
                startDistance = (float) Math.sqrt((firstPoint.x - secondPoint.x) * (firstPoint.x - secondPoint.x) + (firstPoint.y - secondPoint.y) * (firstPoint.y - secondPoint.y));
                lastAngle = (float) Math.toDegrees(Math.atan2(firstPoint.y - secondPoint.y, firstPoint.x - secondPoint.x));
                touchMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // The delta is measured from the previous event, so moveBy gets small steps
                    // and not a total.
                    float deltaX = event.getX() - firstPoint.x;
                    float deltaY = event.getY() - firstPoint.y;
                    firstPoint.set(event.getX(), event.getY());
                    moveBy(deltaX, deltaY);
                } else if (touchMode == 2 && event.getPointerCount() > 1) {
                    double maxY = ratioY * height * ((baseScaleY + scale) * 0.5);
                    double minY = -ratioY * height * ((baseScaleY + scale) * 0.5);
                    double maxX = ratioX * width * ((baseScaleX + scale) * 0.5);
                    double minX = -ratioX * width * ((baseScaleX + scale) * 0.5);
                    if (translation.y <= maxY && translation.y >= minY && translation.x <= maxX && translation.x >= minX) {
                        firstPoint.set(event.getX(0), event.getY(0));
                        secondPoint.set(event.getX(1), event.getY(1));
                        updateRotation();
                        updateScale();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture: touchMode returns to 0, and moves are ignored
            // until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                // Snaps translation exactly onto the alignment target found during the move.
                if (alignedX) {
                    translation.x = origin.x + translateX * ratioX;
                    alignedX = false;
                }
                if (alignedY) {
                    translation.y = origin.y + translateY * ratioY;
                    alignedY = false;
                }
                if (snapRotation) { // 如果此时的角度已经跟 0、90、180角度处于一个临界点
                    Log.e("TransformView", "onTouchEvent: " + rotation);
                    // Rounds to the nearest multiple of 90. 87 gives 87 - 87 + 90 = 90, -88 gives
                    // -88 + 88 - 90 = -90, and 3 gives 0.
                    if (Math.abs(rotation % 90f) > 45f) {
                        if (rotation > 0) {
                            rotation = rotation - rotation % 90f + 90;
                        } else {
                            rotation = rotation - rotation % 90f - 90;
                        }
                    } else {
                        rotation = rotation - rotation % 90f;
                    }
                }
                if (attachment != null) {
                    // The attachment always gets rotation 0 here. Rotation leaves this view only
                    // through the listener.
                    attachment.setTransform(translation.x - origin.x, translation.y - origin.y, scale, scale, 0);
                }
                listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), scale * baseScaleX, scale * baseScaleY, rotation);
                listener.onTransformEnd();
                // Commits scale, so the next pinch multiplies from here.
                lastScale = scale;
                touchMode = 0;
                invalidate();
                gestureEnabled = true;
                System.currentTimeMillis();
                break;
        }
        return true;
    }

    private boolean canInvalidate = true;
    private float ratioX = 1.0f;
    private float ratioY = 1.0f;
    public boolean isTransformed() {
        // True when translation is 10 px or more from (translateX, translateY) on either axis, or
        // when scale is 0.05 or more from 1. The ratio is not applied in this check.
        return !(Math.abs(translation.x - translateX) < 10) || !(Math.abs(translation.y - translateY) < 10) || !(Math.abs(scale - 1f) < 0.05);
    }

    public void setCanInvalidate(boolean canInvalidate) {
        this.canInvalidate = canInvalidate;
    }

    public void setTransformListener(TransformListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores and reports the new base scale. The attachment's layout size is set only in
     * setAttachment.
     */
    public void setScale(float baseScaleX, float baseScaleY) {
        this.baseScaleX=baseScaleX;
        this.baseScaleY=baseScaleY;
        listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), scale*baseScaleX,scale*baseScaleY, rotation);
        listener.onTransformEnd();
    }

    /**
     * The ratio widens the bounds, moves the alignment target and divides the reported fractions.
     * initSize resets it to 1, so call this after initSize.
     */
    public void setRatio(float ratioX, float ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }
    
    /**
     * Resets translation, scale and rotation. The translateFraction offset and the base scale are
     * left as they are.
     */
    public void initSize(float width, float height) {
        // 一定是自身中点作为原点
        origin.set(0, 0);
        translation.set(origin);

        this.width = width;
        this.height = height;
        lastScale = 1;
        scale = 1;
        rotation = 0;
        ratioX = 1.0f;
        ratioY = 1.0f;
        // The guide paint is created once, and the layout set to draw, so guides are drawn only
        // after initSize.
        if (guidePaint == null) {
            setWillNotDraw(false);
            guidePaint = new Paint();
            guidePaint.setAntiAlias(true);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setStrokeWidth(DisplayUtils.dpToPx(1f));
            guidePaint.setColor(0xffffffff);
        }
    }

    /**
     * 动画改变缩放
     */
    public void animateScale(final float from, final float to, int duration) {
        // Updates only report the in-between value. The scale field and the attachment change only
        // when the animation ends, and gestures turn back on then.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), cur * baseScaleX, cur * baseScaleY, rotation);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gestureEnabled = true;

                scale = to;
                lastScale = to;
                clampTranslation();
                if (attachment != null) {
                    attachment.setTransform(translation.x - origin.x, translation.y - origin.y, to, to, 0f);
                }
                listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), to * baseScaleX, to * baseScaleY, rotation);
                listener.onTransformEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * 外部的平移
     * @param fractionX: 平移距离1相对于父视频的宽高比例
     */
    public void translateFraction(float fractionX, float fractionY) {
        if (listener == null) {
            return;
        }
        // A fraction of width: 0.1 at width 400 gives 40 px. It is added to the current
        // translation, not set, and becomes the alignment target. Without a listener nothing
        // changes.
        translateX = fractionX * width;
        translateY = fractionY * height;
        translation.offset(translateX, translateY);
        listener.onTransformChanged((translation.x - origin.x) / (width * ratioX), (translation.y - origin.y) / (height * ratioY), lastScale * baseScaleX, lastScale * baseScaleY, rotation);
        listener.onTransformEnd();
    }
}
