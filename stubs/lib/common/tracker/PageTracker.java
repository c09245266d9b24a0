package lib.common.tracker;

import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the page-view tracker (outside code): records how long the page named by a title
 * view stays visible, in the log; nothing is sent anywhere.
 */
public final class PageTracker {

    private static String page;
    private static long startTime;

    private PageTracker() {
    }

    public static void onPageStart(TextView title) {
        page = String.valueOf(title.getText());
        startTime = SystemClock.elapsedRealtime();
    }

    public static void onPageStop() {
        if (page != null) {
            Log.i("PageTracker", page + " shown " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            page = null;
        }
    }
}
