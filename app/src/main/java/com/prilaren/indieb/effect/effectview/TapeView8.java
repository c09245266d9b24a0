/*
 * Draws the date and the time as two separate black-backed strips stacked near the lower-left
 * corner. Both share one text size, color, typeface and padding. The date strip sits at a bottom
 * margin of 16% of the height, and the time strip is lowered by three whole text-size units, so it
 * shows below the date. updateTime refreshes both in one posted task, and formatDate is overridden
 * to use Locale.US.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TapeView8 extends EffectLayerView {

    private TextView dateText;
    private TextView timeText;

    @Override
    protected String formatDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date());
    }

    public TapeView8(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        // Shared by both strips and given in sp: dw = 720 gives 15.84 sp.
        float textSize = dw * 0.022f;
        dateText = new TextView(getContext());
        dateText.setTextSize(textSize);
        dateText.setTextColor(Color.parseColor("#dddddd"));
        dateText.setAlpha(1f);
        dateText.setBackgroundColor(Color.parseColor("#000000"));
        dateText.setLetterSpacing(0.1f);
        // Kept in a local so the time strip reuses the font loaded for the date; with no listed
        // fonts the time strip is given Typeface.DEFAULT.
        Typeface typeface = Typeface.DEFAULT;
        if (effect.fonts != null && effect.fonts.size() > 0) {
            typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            dateText.setTypeface(typeface);
        }

        RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp1.addRule(RelativeLayout.END_OF);
        flp1.leftMargin = (int) (dw * 0.10f);
        flp1.bottomMargin = (int) (dh * 0.16f);
        // padding and line offset are based on the whole-number part of the text size
        float wholeTextSize = (int) textSize;
        // textSize 15.84 truncates to 15, so each strip gets 18 px of left and right padding.
        int padding = (int) (wholeTextSize * 1.2f);
        dateText.setPadding(padding, 0, padding, 0);
        addView(dateText, flp1);

        timeText = new TextView(getContext());
        timeText.setTextSize(textSize);
        timeText.setTextColor(Color.parseColor("#dddddd"));
        timeText.setAlpha(1f);
        timeText.setTypeface(typeface);
        timeText.setBackgroundColor(Color.parseColor("#000000"));
        timeText.setLetterSpacing(0.1f);

        RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp2.addRule(RelativeLayout.END_OF);
        flp2.leftMargin = (int) (dw * 0.10f);
        // With dh = 1280 this is 204.8 − 45 = 159.8, truncated to 159 px, against 204 px for the
        // date strip.
        flp2.bottomMargin = (int) (dh * 0.16f - wholeTextSize - wholeTextSize - wholeTextSize);
        timeText.setPadding(padding, 0, padding, 0);
        addView(timeText, flp2);
    }

    @Override
    public void updateTime() {
        // Both strips must exist, so the single post always sets them together.
        if (!throttleElapsed() || dateText == null || timeText == null) {
            return;
        }
        post(() -> {
            // Each call reads the clock separately, so the two strips come from two reads of the
            // current time.
            dateText.setText(formatDate("yyyy.MM.dd"));
            timeText.setText(formatDate("HH:mm:ss"));
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // The size is set before the parent measures, so an IllegalStateException thrown there is
        // printed and the view still ends measured.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
