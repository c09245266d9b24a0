/*
 * Lomo overlay that prints a short date in the bottom-right corner above the base decorations, in
 * the effect's first font when one is listed.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;
import java.util.List;

public class LomoView2 extends EffectLayerView {

    private TextView dateText;

    public LomoView2(Context context) {
        super(context);
    }

    public LomoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDecorViews(ViewEffect viewEffect, int viewWidth, int viewHeight) {
        super.addDecorViews(viewEffect, viewWidth, viewHeight);

        if (viewEffect == null) {
            return;
        }

        dateText = new TextView(getContext());
        // The size is given in pixels converted from 8 dp, so it follows screen density but
        // ignores the user's font scale, unlike the sp size in LomoView1.
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(8));
        dateText.setTextColor(Color.parseColor("#ff914f"));
        // load typeface
        List<String> fonts = viewEffect.fonts;
        if (fonts != null && fonts.size() > 0) {
            String fontPath = new File(ConfigManager.fontDir, viewEffect.fonts.get(0)).getPath();
            Typeface typeface = TypefaceLoader.loadTypeface(fontPath);
            dateText.setTypeface(typeface);
        }

        LayoutParams dateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dateParams.addRule(RelativeLayout.END_OF);
        // The 20 dp right and 30 dp bottom margins inset the text from the bottom-right corner.
        dateParams.rightMargin = DisplayUtils.dpToPx(20);
        dateParams.bottomMargin = DisplayUtils.dpToPx(30);
        dateText.setLayoutParams(dateParams);
        addView(dateText, dateParams);
    }

    @Override
    public void updateTime() {
        if (throttleElapsed() && dateText != null) {
            // Two-digit year, month and day, each preceded by a prime mark; updates are throttled
            // to 500 ms and posted to the UI thread.
            post(() -> dateText.setText(formatDate(" ′yy ′MM ′dd")));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
