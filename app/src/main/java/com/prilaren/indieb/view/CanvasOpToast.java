/*
 * Single-line hint bar over the edit preview. It starts hidden, each show method replaces the text
 * and makes the bar visible, and the bar stays until hide is called.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prilaren.indieb.util.DisplayUtils;

/**
 * One-line hint over the edit preview for the canvas tools; it stays until hidden.
 */
public class CanvasOpToast extends TextView {

    public CanvasOpToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        // ARGB with alpha 0xCC, about 80% opaque black.
        setBackgroundColor(0xCC000000);
        setGravity(Gravity.CENTER);
        int pad = DisplayUtils.dpToPx(8f);
        setPadding(pad, pad / 2, pad, pad / 2);
        // GONE rather than INVISIBLE, so the hidden hint takes no layout space.
        setVisibility(GONE);
    }

    private void show(String tip) {
        setText(tip);
        setVisibility(VISIBLE);
    }

    public void showTip() {
        show("Pick a ratio to see the background");
    }

    public void showSeekTip() {
        show("Canvas changes apply to the whole video");
    }

    public void showGestureTip() {
        show("Drag, pinch or rotate to fit");
    }

    public void showPickColorTip() {
        show("Touch the picture to pick a colour");
    }

    public void hide() {
        setVisibility(GONE);
    }
}
