/*
 * Overlays a large white clock and a fixed italic quotation on the effect layer. addDecorViews
 * adds the clock at once and posts a task 200 ms later that builds the quote and places it from
 * the clock's laid-out bottom edge. updateTime writes hours and minutes into the clock only after
 * both texts exist.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;

public class QuoteView12 extends EffectLayerView {

    private TextView timeText;
    private TextView quoteText;

    public QuoteView12(Context context) {
        super(context);
    }

    public QuoteView12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        timeText = new TextView(getContext());
        // setTextSize(float) takes sp, so size follows the width passed in: dw = 720 gives a 36 sp
        // clock and a 7.2 sp quote.
        timeText.setTextSize(dw * 0.05f);
        timeText.setTextColor(Color.parseColor("#ffffff"));
        Typeface typeface = Typeface.DEFAULT;
        if (effect.fonts != null && effect.fonts.size() > 0) {
            typeface = TypefaceLoader.loadTypeface(new File(ConfigManager.fontDir, effect.fonts.get(0)).getPath());
        }
        timeText.setTypeface(typeface);
        RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        flp1.addRule(RelativeLayout.END_OF);
        flp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp1.bottomMargin = (int) (dh * 0.25F);
        addView(timeText, flp1);

        // the quote is placed below the time text once that has been laid out
        Typeface finalTypeface = typeface;
        timeText.postDelayed(() -> {
            quoteText = new TextView(getContext());
            quoteText.setTextSize(dw * 0.01f);
            quoteText.setTextColor(Color.parseColor("#ffffff"));

            quoteText.setText("Whatever you do, do it well.\n\t\t- Walt Disney");
            // Starts from the clock's face; a second listed font replaces it, and either face is
            // drawn italic.
            Typeface quoteTypeface = finalTypeface;
            if (effect.fonts != null && effect.fonts.size() > 1) {
                quoteTypeface = TypefaceLoader.loadTypeface(new File(ConfigManager.fontDir, effect.fonts.get(1)).getPath());
            }
            quoteText.setTypeface(quoteTypeface, Typeface.ITALIC);

            RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            flp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            flp2.addRule(RelativeLayout.END_OF);
            // getBottom() is read when the task runs; if the clock has not been laid out yet it is
            // 0, and the quote sits 5 px from the top.
            flp2.topMargin = timeText.getBottom() + 5;
            addView(quoteText, flp2);
        }, 200);

    }

    @Override
    public void updateTime() {
        // Both texts are required, so the clock stays empty until the delayed task has added the
        // quote.
        if (!throttleElapsed() || timeText == null || quoteText == null) {
            return;
        }
        post(() -> {
            // 24-hour pattern: five past two in the afternoon shows as "14:05".
            String str = formatDate( "HH:mm");
            timeText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Setting a size first means a measure pass still ends with a dimension set if the
        // parent's measuring throws IllegalStateException, which is printed and swallowed.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
