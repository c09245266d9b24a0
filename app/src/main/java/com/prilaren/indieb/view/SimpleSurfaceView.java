package com.prilaren.indieb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The edit preview's surface; the drawer bound to it hears its holder's callbacks.
 */
public class SimpleSurfaceView extends SurfaceView {

    public SimpleSurfaceView(Context context) {
        super(context);
    }

    public SimpleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(SurfaceHolder.Callback callback) {
        getHolder().addCallback(callback);
    }
}
