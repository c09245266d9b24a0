/*
 * Shows a small two-line date and time text at a fixed offset from the lower-left corner. Its size
 * and margins are in density-independent units rather than taken from the frame size.
 * addDecorViews builds and adds the text. updateTime, once the throttle check passes, posts the
 * date on the first line and the 24-hour time with seconds on the second.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.TypefaceLoader;

import java.io.File;

public class VHSView7 extends EffectLayerView {

    private TextView dateText;

    public VHSView7(Context context) {
        super(context);
    }

    @Override
    public void addDecorViews(ViewEffect effect, int dw, int dh) {
        super.addDecorViews(effect, dw, dh);
        if (effect == null) {
            return;
        }

        dateText = new TextView(getContext());
        // COMPLEX_UNIT_PX takes raw pixels, so the 6 dp is converted with dpToPx first; dw and dh
        // play no part in sizing here.
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(6));
        if (effect.fonts != null && effect.fonts.size() > 0) {
            Typeface typeface = TypefaceLoader.loadTypeface(new File(
                    ConfigManager.fontDir, effect.fonts.get(0)).getPath());
            dateText.setTypeface(typeface);
        }

        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flp.addRule(RelativeLayout.END_OF);
        flp.leftMargin = DisplayUtils.dpToPx(30);
        flp.bottomMargin = DisplayUtils.dpToPx(40);
        // The same params object is also passed to addView, which applies it to the child.
        dateText.setLayoutParams(flp);
        addView(dateText, flp);

    }

    @Override
    public void updateTime() {
        if (!throttleElapsed() || dateText == null) {
            return;
        }
        post(() -> {
            // The space after the newline indents the time line by one character.
            String str = formatDate("yyyy.MM.dd\n HH:mm:ss");
            dateText.setText(str);
        });
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Size is set first, so an IllegalStateException from the parent's pass is printed and the
        // view still has a dimension.
        setMeasuredDimension(width, height);
        try {
            super.onMeasure(width, height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
