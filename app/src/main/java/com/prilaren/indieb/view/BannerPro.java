package com.prilaren.indieb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.changpeng.instafilter.R;

/**
 * The edit screen's pro banner. It shows the tip of the last type set: 1 for a paid frame, 2 for a
 * paid adjustment; the screen reads the type back to choose what a tap unlocks.
 */
public class BannerPro extends AppCompatTextView {

    private int curType;

    public BannerPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTips(int type) {
        curType = type;
        setText(type == 1 ? R.string.banner_tip_frame : R.string.banner_tip_adjust);
    }

    public int getCurType() {
        return curType;
    }
}
