/*
 * Draws a white, letter-spaced two-line time and date block near the lower-left corner.
 * addDecorViews creates and places the text at once. updateTime, once the throttle check passes,
 * posts an update with the 12-hour time and the date. formatDate is overridden to use Locale.US,
 * so the output does not follow the device language.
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

public class TapeView7 extends EffectLayerView {

    private TextView dateText;

    @Override
    protected String formatDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date());
    }

    public TapeView7(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        dateText = new TextView(getContext());
        // In sp: dw = 720 gives an 18 sp text.
        dateText.setTextSize(dw * 0.025f);
        dateText.setTextColor(Color.parseColor("#ffffff"));
        dateText.setAlpha(1f);
        dateText.setLetterSpacing(0.1f);
        // A listed font is drawn bold; without one the default face stays, not bold.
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
        flp1.leftMargin = (int) (dw * 0.08f);
        // dw = 720 and dh = 1280 give a 57 px left margin and a 115 px bottom margin.
        flp1.bottomMargin = (int) (dh * 0.09f);
        addView(dateText, flp1);
    }

    @Override
    public void updateTime() {
        // Skips the post when the throttle check fails or the text was never built, as with a null
        // effect.
        if (!throttleElapsed() || dateText == null) {
            return;
        }
        post(() -> {
            // "a" before a 12-hour hh gives e.g. "PM 02:05"; the second line starts with an
            // English month abbreviation.
            String str = formatDate("a hh:mm\nMMM.dd. yyyy");
            dateText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // A size is set ahead of the parent's measuring, so an IllegalStateException from it is
        // printed and the view keeps a dimension.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
