/*
 * Converts dp and sp to pixels and reads screen size from the application context's default
 * display. Width and height are cached in static fields once a nonzero value is read, and are not
 * refreshed after that.
 */
package com.prilaren.indieb.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.prilaren.indieb.MyApplication;

/**
 * 屏幕宽高工具
 */
public class DisplayUtils {

    private static final Context appContext = MyApplication.appContext;

    private static int cachedHeight;
    private static int cachedWidth;

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.625 is 26.25 + 0.5, giving 26.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * appContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay zero, and the cached getters treat 0 as unset
        // and ask again on the next call.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    public static int getScreenWidthDp() {
        WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Truncates: 1080 px at density 2.625 is 411.4, giving 411.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getScreenHeight() {
        if (cachedHeight == 0) {
            cachedHeight = getDisplayMetrics().heightPixels;
        }
        return cachedHeight;
    }

    public static int getScreenWidth() {
        if (cachedWidth == 0) {
            cachedWidth = getDisplayMetrics().widthPixels;
        }
        return cachedWidth;
    }

    public static int getRealScreenHeight() {
        Display d = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // getRealMetrics, from API 17, counts areas under the system bars; older releases get the
        // app-usable size instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        } else {
            d.getMetrics(realDisplayMetrics);
        }

        return realDisplayMetrics.heightPixels;
    }
}
