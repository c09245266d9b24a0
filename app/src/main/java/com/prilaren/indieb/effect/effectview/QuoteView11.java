/*
 * Quote overlay with a 24-hour clock at the top left and a fixed two-line greeting placed just
 * below it once the clock has been laid out. The clock uses the effect's first font and the
 * greeting uses the second when one is present. Sizes and margins are fractions of the view size.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;
import java.util.List;

public class QuoteView11 extends EffectLayerView {

    private TextView timeText;
    private TextView greetingText;

    public QuoteView11(Context context) {
        super(context);
    }

    public QuoteView11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDecorViews(ViewEffect viewEffect, int viewWidth, int viewHeight) {
        super.addDecorViews(viewEffect, viewWidth, viewHeight);

        if (viewEffect == null) {
            return;
        }
        timeText = new TextView(getContext());
        // 0.05 × width in sp, so a 1080 px wide view gives 54.
        timeText.setTextSize(0.05f * viewWidth);
        timeText.setTextColor(Color.parseColor("#000000"));
        Typeface hourTypeface = Typeface.DEFAULT;
        // load typeface
        List<String> fonts = viewEffect.fonts;
        if (fonts != null && fonts.size() > 0) {
            String fontPath = new File(ConfigManager.fontDir, viewEffect.fonts.get(0)).getPath();
            hourTypeface = TypefaceLoader.loadTypeface(fontPath);
        }
        timeText.setTypeface(hourTypeface);

        LayoutParams hourParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hourParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        hourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hourParams.addRule(RelativeLayout.END_OF);
        // At 1080x1920 the left margin is 81 px and the top margin is 134 px.
        hourParams.leftMargin = (int) (0.075f * viewWidth);
        hourParams.topMargin = (int) (0.07f * viewHeight);
        addView(timeText, hourParams);

        Typeface finalHourTypeface = hourTypeface;
        // Delayed 200 ms so timeText has been laid out and its bottom edge can be read.
        timeText.postDelayed(() -> {
            greetingText = new TextView(getContext());
            greetingText.setTextSize(0.015f * viewWidth);
            greetingText.setTextColor(Color.parseColor("#000000"));

            greetingText.setText("Every moment\nis a fresh beginning.");
            // Falls back to the clock's typeface unless at least two fonts are listed; either way
            // it is drawn bold.
            Typeface finalSubTypeface = finalHourTypeface;
            List<String> subFonts = viewEffect.fonts;
            if (subFonts != null && subFonts.size() > 1) {
                String fontPath = new File(ConfigManager.fontDir, viewEffect.fonts.get(1)).getPath();
                Typeface typeface = TypefaceLoader.loadTypeface(fontPath);
                finalSubTypeface = typeface;
            }
            greetingText.setTypeface(finalSubTypeface, Typeface.BOLD);

            LayoutParams subTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            subTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            subTitleParams.addRule(RelativeLayout.END_OF);
            subTitleParams.leftMargin = (int) (0.07f * viewWidth);
            // The greeting's top equals the clock's bottom, so it starts right beneath the clock.
            subTitleParams.topMargin = timeText.getBottom();
            addView(greetingText, subTitleParams);
        }, 200);
    }

    @Override
    public void updateTime() {
        // greetingText is required too, so the clock first updates only after the 200 ms block has
        // run.
        if (throttleElapsed() && timeText != null && greetingText != null) {
            post(() -> timeText.setText(formatDate("HH:mm")));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike the base class, setMeasuredDimension is outside the try, so only an
        // IllegalStateException from the super pass is logged.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
