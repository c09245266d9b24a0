/*
 * Shows a lavender 24-hour clock with seconds in the lower-right area, placed above part of the
 * parent class's bottom decor image. The text is built at once but added only by a task posted 400
 * ms later on bottomDecorView, because its bottom margin comes from that image's height. With no
 * bottom decor view the text is never added, though updateTime keeps writing to it.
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

public class TapeView6 extends EffectLayerView {

    private TextView timeText;

    public TapeView6(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        timeText = new TextView(getContext());
        // In sp: dw = 720 gives 27.36 sp.
        timeText.setTextSize(dw * 0.038f);
        timeText.setTextColor(Color.parseColor("#cdc3db"));
        timeText.setAlpha(1f);
        if (effect.fonts != null && effect.fonts.size() > 0) {
            Typeface typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            timeText.setTypeface(typeface, Typeface.BOLD);
        }

        // wait until the bottom decor image is laid out so its height is known
        if (bottomDecorView != null) {
            // Posted on the decor view so its height can be read once it has had time to lay out.
            bottomDecorView.postDelayed(() -> {
                RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flp1.addRule(RelativeLayout.END_OF);
                flp1.rightMargin = (int) (dw * 0.066f);
                // The field is read again when the task runs: a 250 px image gives a 70 px bottom
                // margin, while the null fallback with dh = 1280 gives 51 px; dw = 720 gives a 47
                // px right margin.
                flp1.bottomMargin = bottomDecorView != null ? (int) (bottomDecorView.getHeight() * 0.28f) : (int) (dh * 0.04f);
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
            // 24-hour time with seconds, e.g. "14:05:09".
            String str = formatDate( "HH:mm:ss");
            timeText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Size is set before the parent measures, so an IllegalStateException from it is printed
        // and the view still has a dimension.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
