/*
 * Slides a view vertically by animating its translationY between two pixel offsets, optionally
 * calling back when the animation ends; the two short forms fix the duration at 400 ms.
 */
package app.album.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 滑动动画
 */
public class SlideAnimator {

    public static void slide(final View view, int from, int to) {
        slideWithDuration(view, from, to, 400L, null);
    }

    /**
     * A null view does nothing and no callback fires; otherwise the view is made visible first so
     * even a hidden view can slide in, and values are whole pixels because the animator uses
     * ofInt.
     */
    public static void slideWithDuration(final View view, int from, int to, long duration, final SlideEndListener listener) {
        if (view == null) {
            return;
        }
        // 首先清除动画
        view.clearAnimation();
        // 设置动画之前先显示该View
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            // 滑动过程中设置translationY
            view.setTranslationY((Integer) animation.getAnimatedValue());
        });
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束后清除动画
                    view.clearAnimation();
                    //可以在回调后隐藏View
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            });
        }
        animator.setDuration(duration);
        animator.start();
    }

    public static void slideWithCallback(final View view, int from, int to, final SlideEndListener listener) {
        slideWithDuration(view, from, to, 400L, listener);
    }

    public interface SlideEndListener {
        void onEnd();
    }
}
