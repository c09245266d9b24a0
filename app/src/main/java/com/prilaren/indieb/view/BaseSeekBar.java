package com.prilaren.indieb.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A named 0..100 slider row of the effect adjust panel. Subclasses draw the track and report
 * every change, dragged or set, to the SeekBarChangeListener.
 */
public abstract class BaseSeekBar extends RelativeLayout {

    public BaseSeekBar(Context context) {
        super(context);
    }

    public abstract void setBarName(String name);

    public abstract void setProgress(int progress);

    public abstract void setSeekBarChangeListener(SeekBarChangeListener listener);

    /**
     * Shows text in place of the number; bars without a value text ignore it.
     */
    public void setProgressText(String text) {
    }

    public interface SeekBarChangeListener {
        void onProgressChanged(BaseSeekBar bar, int progress);
    }
}
