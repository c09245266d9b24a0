package com.prilaren.indieb.cache;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to the edit screen while it is alive.
 */
public class ActivityTracker {

    private static WeakReference<? extends Activity> current;

    public static void setCurrent(WeakReference<? extends Activity> activity) {
        current = activity;
    }

    public static void clear() {
        current = null;
    }
}
