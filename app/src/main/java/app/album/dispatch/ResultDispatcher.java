/*
 * Lets a host activity wait for the picker without a result intent: register stores the host's
 * callback in a map and hooks lifecycle callbacks onto the host's Application. When any activity
 * is destroyed the hook either drops that host's entry or, for a finishing PhotoListActivity,
 * empties the map and calls every stored onDone. reset empties the map without calling anything.
 */
package app.album.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prilaren.album.activity.PhotoListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.album.launch.Callback;

/**
 * Keeps one callback per host activity and calls onDone once a picker (PhotoListActivity)
 * finishes. A host that is destroyed first loses its callback.
 */
public class ResultDispatcher {

    /**
     * Created eagerly; the single dispatcher shared by every host.
     */
    private static ResultDispatcher instance = new ResultDispatcher();

    /**
     * Holds each host strongly until it is destroyed or reset runs.
     */
    private final Map<Activity, Callback> callbacks = new HashMap<>();

    /**
     * The Application whose lifecycle hook is installed; null until the first register.
     */
    private Application watched;

    public static ResultDispatcher getInstance() {
        return instance;
    }

    /**
     * False when there is no callback or no live host; a second call for the same host replaces
     * its callback.
     */
    public boolean register(Callback callback, Activity activity) {
        if (callback == null || activity == null || activity.isFinishing()) {
            return false;
        }
        // Installs the hook only when the Application differs from the last one seen, so repeated
        // registers add no second hook.
        if (watched != activity.getApplication()) {
            watched = activity.getApplication();
            watched.registerActivityLifecycleCallbacks(lifecycle);
        }
        callbacks.put(activity, callback);
        return true;
    }

    public void reset() {
        callbacks.clear();
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            // A destroyed host drops its entry; for an activity never registered, remove does
            // nothing.
            if (!(activity instanceof PhotoListActivity)) {
                callbacks.remove(activity);
            } else if (activity.isFinishing()) {
                // Copied and cleared before calling, so a callback that registers again is kept
                // for the next picker and the loop never iterates a map that changes. Two hosts
                // registered means two onDone calls and an empty map.
                List<Callback> done = new ArrayList<>(callbacks.values());
                callbacks.clear();
                for (Callback callback : done) {
                    callback.onDone();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
