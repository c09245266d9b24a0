/*
 * Adds a muted, letter-spaced clock in the top-right area, placed relative to the parent class's
 * top decor image. The text is built at once but added only by a task posted 400 ms later on
 * topDecorView, because its top margin needs that image's height. With no top decor view the text
 * is never added, yet updateTime still writes to it, since it only checks that the text exists.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;

public class TapeView3 extends EffectLayerView {

    private TextView timeText;

    public TapeView3(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        timeText = new TextView(getContext());
        // In sp: dw = 720 gives an 18 sp clock.
        timeText.setTextSize(dw * 0.025f);
        timeText.setTextColor(Color.parseColor("#9c8d64"));
        timeText.setAlpha(0.65f);
        timeText.setLetterSpacing(0.1f);
        if (effect.fonts != null && effect.fonts.size() > 0) {
            Typeface typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            timeText.setTypeface(typeface, Typeface.BOLD);
        }

        // wait until the top decor image is laid out so its height is known
        if (topDecorView != null) {
            topDecorView.postDelayed(() -> {
                RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                flp1.addRule(RelativeLayout.END_OF);
                flp1.rightMargin = (int) (dw * 0.049f);
                // The field is read again when the task runs; if it is null by then the text is
                // left unadded.
                if (topDecorView == null) {
                    return;
                }
                // A decor image 200 px tall gives a 90 px top margin, and dw = 720 gives a 35 px
                // right margin.
                flp1.topMargin = (int) (topDecorView.getHeight() * 0.45f);
                if (timeText == null) {
                    return;
                }
                addView(timeText, flp1);
            }, 400L);
        }
    }

    @Override
    public void updateTime() {
        if (!throttleElapsed() || timeText == null) {
            return;
        }
        post(() -> {
            // Month and day joined by a colon, then a dot and the 24-hour hour and minute.
            String str = formatDate( "MM:dd.HH:mm");
            timeText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Size is set first so that a measure pass survives an IllegalStateException from the
        // parent, which is only printed.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
