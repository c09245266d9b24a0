/*
 * Shows a semi-transparent time and date text near the lower-left corner of the effect layer.
 * addDecorViews creates and places the text once. Each updateTime call that passes the throttle
 * check then fills it from the clock, formatted in US English through the overriding formatDate.
 * The text keeps its default face unless the effect lists a font, which is then drawn bold.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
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

public class TapeView2 extends EffectLayerView {

    private TextView dateText;

    @Override
    protected String formatDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date());
    }

    public TapeView2(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        dateText = new TextView(getContext());
        dateText.setTextSize(dw * 0.03f);
        dateText.setAlpha(0.8f);
        if (effect.fonts != null && effect.fonts.size() > 0) {
            Typeface typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            dateText.setTypeface(typeface, Typeface.BOLD);
        }

        RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp1.addRule(RelativeLayout.END_OF);
        flp1.leftMargin = (int) (dw * 0.07f);
        // Margins scale with the sizes passed in: dw = 720 and dh = 1280 give a 50 px left margin
        // and a 64 px bottom margin.
        flp1.bottomMargin = (int) (dh * 0.05f);
        addView(dateText, flp1);
    }

    @Override
    public void updateTime() {
        if (!throttleElapsed() || dateText == null) {
            return;
        }
        post(() -> {
            // Checked again because the field is read when the posted task runs, not when it was
            // queued.
            if (dateText == null){
                return;
            }

            // Digits are not pattern letters, so the year in this pattern prints as written; only
            // the time, day, month and weekday follow the clock.
            String str = formatDate("HH:mm\ndd.MM.1988 E");
            dateText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // The size is set before the parent measures, so if that pass throws IllegalStateException
        // the exception is printed and the view still has a dimension.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
