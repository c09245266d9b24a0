package lib.common.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which cannot be had here. Every event the app reports, under
 * each of the names its callers use, is recorded in the log; nothing is sent anywhere.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    private static void record(String category, String event, String version) {
        Log.i(TAG, (category == null ? "" : category + "/") + event + (version == null ? "" : " v" + version));
    }

    public static void logEvent(String event) {
        record(null, event, null);
    }

    public static void logEvent(String event, String version) {
        record(null, event, version);
    }

    public static void logRawEvent(String event) {
        record(null, event, null);
    }

    public static void logStatEvent(String event, String version) {
        record(null, event, version);
    }

    public static void logVersionedEvent(String event, String version) {
        record(null, event, version);
    }

    public static void logCategoryEvent(String category, String event) {
        record(category, event, null);
    }

    public static void logCategoryEvent(String category, String event, String version) {
        record(category, event, version);
    }

    public static void sendEvent(String event) {
        record(null, event, null);
    }

    public static void sendEvent(String event, String version) {
        record(null, event, version);
    }

    public static void sendEventWithVersion(String event, String version) {
        record(null, event, version);
    }
}
