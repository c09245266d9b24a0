/*
 * Named slider row from 0 to 100, built in code as a RelativeLayout: name on the left, value text
 * on the right and a SeekBar between them. Both user drags and setProgress go through
 * notifyProgress, which updates the number before telling the listener. This keeps the text and
 * the listener in step whichever way the value changes.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.indieb.util.DisplayUtils;

/**
 * 0..100 slider with its name on the left and the value on the right, laid out like
 * ColorSeekBar. The listener hears drags and setProgress alike.
 */
public class SeekBarWithText extends BaseSeekBar {

    private final TextView nameText;
    private final TextView valueText;
    private final SeekBar seekBar;
    private SeekBarChangeListener listener;

    public SeekBarWithText(Context context) {
        super(context);
        nameText = new TextView(context);
        // Generated ids are needed so the SeekBar's RIGHT_OF and LEFT_OF rules can refer to these
        // views.
        nameText.setId(generateViewId());
        nameText.setTextColor(Color.BLACK);
        nameText.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(DisplayUtils.dpToPx(72f), LayoutParams.WRAP_CONTENT);
        nameParams.addRule(CENTER_VERTICAL);
        addView(nameText, nameParams);

        valueText = new TextView(context);
        valueText.setId(generateViewId());
        valueText.setTextColor(Color.BLACK);
        valueText.setGravity(Gravity.CENTER);
        LayoutParams valueParams = new LayoutParams(DisplayUtils.dpToPx(64f), LayoutParams.WRAP_CONTENT);
        valueParams.addRule(CENTER_VERTICAL);
        valueParams.addRule(ALIGN_PARENT_RIGHT);
        addView(valueText, valueParams);

        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // MATCH_PARENT is limited by the RIGHT_OF and LEFT_OF rules, so the bar fills only the
        // space between the two texts.
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        barParams.addRule(RIGHT_OF, nameText.getId());
        barParams.addRule(LEFT_OF, valueText.getId());
        addView(seekBar, barParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Programmatic changes arrive here with fromUser false. setProgress notifies on
                // its own, so this filter keeps the listener from hearing them twice.
                if (fromUser) {
                    notifyProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        valueText.setText("0");
    }

    private void notifyProgress(int progress) {
        // The number goes up first, so a listener that calls setProgressText has the last word.
        valueText.setText(String.valueOf(progress));
        if (listener != null) listener.onProgressChanged(this, progress);
    }

    @Override
    public void setBarName(String name) {
        nameText.setText(name);
    }

    @Override
    public void setProgress(int progress) {
        // Clamped to the SeekBar's 0..100 range before setting it, so the value text and the
        // listener get the same number; for example 150 becomes 100.
        progress = Math.max(0, Math.min(100, progress));
        seekBar.setProgress(progress);
        // Notifies even when the value is unchanged, so a caller can use setProgress to refresh
        // the listener's state.
        notifyProgress(progress);
    }

    @Override
    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgressText(String text) {
        // Overwrites the number until the next progress change replaces it again.
        valueText.setText(text);
    }
}
