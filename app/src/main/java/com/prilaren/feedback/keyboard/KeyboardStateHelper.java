package com.prilaren.feedback.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes. On each global layout the window's visible frame
 * is compared with the root view: a gap of more than a quarter of the root's height is the
 * keyboard.
 */
public class KeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final KeyboardListener listener;
    private boolean shown;

    public KeyboardStateHelper(View decorView, KeyboardListener listener) {
        this.decorView = decorView;
        this.listener = listener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int rootHeight = decorView.getRootView().getHeight();
        int keyboardHeight = rootHeight - frame.bottom;
        boolean nowShown = keyboardHeight > rootHeight / 4;
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        if (shown) {
            listener.onKeyboardShown(keyboardHeight);
        } else {
            listener.onKeyboardHidden();
        }
    }

    public interface KeyboardListener {

        void onKeyboardShown(int keyBoardHeight);

        void onKeyboardHidden();
    }
}
