/*
 * Runs one-shot view animations: alpha fades through the older view Animation API, and scale and
 * horizontal or vertical translation through ValueAnimator writing view properties each frame.
 * Every method ignores a null view and first clears any view Animation already on it. The fades
 * leave the view's real alpha untouched and rely on a visibility change to show or hide it, while
 * the property animators leave the view at the final value. Translation callers can pass an
 * Animation.AnimationListener, but only its end callback is ever invoked.
 */
package com.prilaren.indieb.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ViewAnimator {
    /**
     * 渐入
     */
    public static void fadeIn(final View view, int duration, Animation.AnimationListener listener) {
        // A null view makes the call a no-op; no listener is invoked.
        if (view == null)
            return;
        // Cancels any running view Animation so the new fade replaces it rather than fighting it.
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }
        // The alpha change is applied only while drawing; the view's own alpha property stays as
        // it was.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // A caller's listener replaces the default one, so the caller must then set visibility
        // itself.
        if (listener != null) {
            animation.setAnimationListener(listener);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // Makes a hidden view visible as the fade starts, so it can fade in from
                    // INVISIBLE or GONE.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }
            });
        }
        // Duration is in milliseconds.
        animation.setDuration(duration);
        // Linear, so opacity grows evenly over time; e.g. halfway through a 400 ms fade the view
        // is at 0.5 alpha.
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * 渐出
     */
    public static void fadeOut(final View view, int duration, Animation.AnimationListener listener) {
        if (view == null)
            return;
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }
        // Starts from 0.9 alpha, not 1.0, so the first frame is already slightly faded.
        Animation animation = new AlphaAnimation(0.9f, 0.0f);
        // A caller's listener replaces the hide-on-end default, so the view shows again at full
        // alpha after the fade unless the caller hides it.
        if (listener != null) {
            animation.setAnimationListener(listener);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Without fillAfter the AlphaAnimation restores full alpha when it ends, so
                    // hiding the view here keeps it from reappearing. INVISIBLE keeps its layout
                    // space.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Scales X and Y together from one value, so the view keeps its proportions; e.g. 1.0 to 1.2
     * over 300 ms. No end listener is offered.
     */
    public static void animateScale(final View view, int duration, float fromScale, float toScale) {
        if (view == null)
            return;
        // clearAnimation only cancels a view Animation; ValueAnimators started by earlier calls
        // are not kept or cancelled here, so they keep writing the same properties.
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        // Writes the scale properties directly, so the view keeps the final scale after the
        // animator ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromScale, toScale);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view == null) {
                    return;
                }
                // ofFloat yields boxed Float values, so the cast unboxes the current frame's
                // scale.
                float animatedValue = (float) animation.getAnimatedValue();
                view.setScaleX(animatedValue);
                view.setScaleY(animatedValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * 移动(水平方向)
     * @param animateStyle 1:DecelerateInterpolator
     */
    public static void animateTranslationX(final View view, int duration, float fromX, float toX, Animation.AnimationListener listener, int animateStyle) {
        if (view == null)
            return;
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        // Translation is an offset from the layout position in pixels, e.g. 0 to -200 slides the
        // view 200 px left; the view stays offset after the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view == null) {
                    return;
                }
                float animatedValue = (float) animation.getAnimatedValue();
                view.setTranslationX(animatedValue);
            }
        });
        // Any other style keeps ValueAnimator's default accelerate-decelerate interpolator.
        if (animateStyle == 1) {
            valueAnimator.setInterpolator(new DecelerateInterpolator());
        }
        if (listener != null) {
            // Bridges the Animator end callback to the caller's Animation.AnimationListener; start
            // and repeat are never forwarded.
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Passes null because no Animation object exists here, so listeners must not
                    // use the argument. Animator also calls onAnimationEnd after a cancel.
                    listener.onAnimationEnd(null);
                }
            });
        }
        valueAnimator.start();
    }

    /**
     * 移动(垂直方向)
     * @param animateStyle 1:DecelerateInterpolator
     */
    public static void animateTranslationY(final View view, int duration, float fromY, float toY, Animation.AnimationListener listener, int animateStyle) {
        if (view == null)
            return;
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        // Mirrors animateTranslationX on the Y axis; positive values move the view down.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromY, toY);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                view.setTranslationY(animatedValue);
            }
        });
        if (animateStyle == 1) {
            valueAnimator.setInterpolator(new DecelerateInterpolator());
        }
        if (listener != null) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Receives null as in animateTranslationX, also when the animator is
                    // cancelled.
                    listener.onAnimationEnd(null);
                }
            });
        }
        // ValueAnimator needs a Looper thread to start, normally the main thread for view updates.
        valueAnimator.start();
    }
}
