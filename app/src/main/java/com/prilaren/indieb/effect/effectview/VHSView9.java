/*
 * Shows the date as a pink text turned on its side near the left edge of the effect layer.
 * addDecorViews adds the text, then rotates it, sizes it in density-independent pixels and applies
 * a listed font. updateTime posts the current date into it once the throttle check passes.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;

public class VHSView9 extends EffectLayerView {

    private TextView dateText;

    public VHSView9(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        dateText = new TextView(getContext());

        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp.addRule(RelativeLayout.END_OF);
        // The negative margin pulls the text's box past the left edge, which the 90° turn about
        // its center brings back into view as a column reading top to bottom.
        flp.leftMargin = DisplayUtils.dpToPx(-15);
        flp.bottomMargin = DisplayUtils.dpToPx(90);
        dateText.setLayoutParams(flp);
        addView(dateText, flp);

        // Set after addView; these are view properties, so they still take effect on the next
        // layout and draw.
        dateText.setRotation(90);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(8));
        dateText.setTextColor(Color.parseColor("#ffccff"));

        if (effect.fonts != null && effect.fonts.size() > 0) {
            Typeface typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            dateText.setTypeface(typeface);
        }
    }

    @Override
    public void updateTime() {
        if (!throttleElapsed() || dateText == null) {
            return;
        }
        post(() -> {
            // Date only: four-digit year, then zero-padded month and day, joined by dots.
            String str = formatDate("yyyy.MM.dd");
            dateText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Size is set before the parent measures, so an IllegalStateException from that pass is
        // printed and the view still has a dimension.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
