/*
 * Makes a RelativeLayout square by measuring it with its width spec on both axes, so its height
 * follows its width.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout以宽为边长
 */

public class SquaredRelativeLayout extends RelativeLayout {
    public SquaredRelativeLayout(Context context) {
        super(context);
    }

    public SquaredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes a 300-wide layout 300 tall, whatever
        // height was asked for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
