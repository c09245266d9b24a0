/*
 * Quote overlay with a 12-hour clock at the top right. A fixed italic subtitle and an AM/PM label
 * are placed relative to the clock once it has been laid out. All sizes and margins are fractions
 * of the view size, so the layout scales with the overlay, and every text uses the effect's first
 * font or the default typeface.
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

public class QuoteView10 extends EffectLayerView {

    private TextView hourText;
    private TextView ampmText;

    public QuoteView10(Context context) {
        super(context);
    }

    public QuoteView10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDecorViews(ViewEffect viewEffect, int viewWidth, int viewHeight) {
        super.addDecorViews(viewEffect, viewWidth, viewHeight);

        if (viewEffect == null) {
            return;
        }
        hourText = new TextView(getContext());
        // Text size follows the view width: 0.05 × width in sp, so a 1080 px wide view gives 54.
        hourText.setTextSize(0.05f * viewWidth);
        hourText.setTextColor(Color.parseColor("#b42a4d"));
        Typeface hourTypeface = Typeface.DEFAULT;
        // load typeface
        List<String> fonts = viewEffect.fonts;
        if (fonts != null && fonts.size() > 0) {
            String fontPath = new File(ConfigManager.fontDir, viewEffect.fonts.get(0)).getPath();
            hourTypeface = TypefaceLoader.loadTypeface(fontPath);
        }
        hourText.setTypeface(hourTypeface);

        LayoutParams hourParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hourParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        hourParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hourParams.addRule(RelativeLayout.END_OF);
        // At 1080x1920 the right margin is 105 px (0.098 × 1080, truncated) and the top margin is
        // 134 px.
        hourParams.rightMargin = (int) (0.098f * viewWidth);
        hourParams.topMargin = (int) (0.07f * viewHeight);
        addView(hourText, hourParams);

        Typeface finalHourTypeface = hourTypeface;
        // Built 200 ms later so the hour text has been laid out; before layout its getRight,
        // getWidth and getTop read 0.
        hourText.postDelayed(() -> {
            TextView subTitle = new TextView(getContext());
            subTitle.setTextSize(0.015f * viewWidth);
            subTitle.setTextColor(Color.parseColor("#b42a4d"));

            subTitle.setText("I am who I am");
            subTitle.setTypeface(finalHourTypeface, Typeface.ITALIC);
            LayoutParams subTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            subTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            subTitleParams.addRule(RelativeLayout.END_OF);
            // Right margin is the gap to the right of the hour text plus 0.66 of its width: width
            // 1080, right 975 and hour width 200 give 105 + 132 = 237. Top margin is 0.8 of the
            // hour text's top.
            subTitleParams.rightMargin = (int) (viewWidth - hourText.getRight() + hourText.getWidth() * 0.66f);
            subTitleParams.topMargin = (int) (hourText.getTop() - hourText.getTop() * 0.2f);
            addView(subTitle, subTitleParams);

            ampmText = new TextView(getContext());
            ampmText.setTextSize(0.015f * viewWidth);
            ampmText.setTextColor(Color.parseColor("#b42a4d"));
            ampmText.setText("AM");
            ampmText.setTypeface(finalHourTypeface);

            LayoutParams ampmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ampmParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ampmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ampmParams.addRule(RelativeLayout.END_OF);
            // Right margin is 10% of the gap to the right of the hour text (a 105 px gap gives
            // 10), and the label's top sits at the hour text's vertical middle.
            ampmParams.rightMargin = (int) (viewWidth - hourText.getRight() - (viewWidth - hourText.getRight()) * 0.9f);
            ampmParams.topMargin = (int) (hourText.getTop() + hourText.getHeight()/2f);
            addView(ampmText, ampmParams);

        }, 200);
    }

    @Override
    public void updateTime() {
        // Both texts must exist, so no time appears until the delayed block has made ampmText; hh
        // gives the 12-hour hour, and a gives the marker that replaces the initial AM.
        if (throttleElapsed() && hourText != null && ampmText != null) {
            post(() -> {
                if (hourText != null) {
                    hourText.setText(formatDate("hh:mm"));
                }
                if (ampmText != null) {
                    ampmText.setText(formatDate("a"));
                }
            });
        }
    }
}
