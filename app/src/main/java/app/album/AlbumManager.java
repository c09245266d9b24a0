package app.album;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import app.album.dispatch.ResultDispatcher;
import app.album.launch.ExposureListener;

/**
 * State of the album flow: the views waiting to be shown and, through ResultDispatcher, the
 * launch callbacks.
 */
public class AlbumManager {

    private static AlbumManager instance = new AlbumManager();

    private final Map<View, ViewTreeObserver.OnGlobalLayoutListener> waitingViews = new HashMap<>();

    public static AlbumManager getInstance() {
        return instance;
    }

    /**
     * Runs onReady once, at the first layout that leaves the view shown with a size. False when
     * the view is already waiting or its tree can no longer be watched.
     */
    public boolean registerView(View view, ExposureListener listener, Runnable onReady) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (!observer.isAlive() || waitingViews.containsKey(view)) {
            return false;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                waitingViews.remove(view);
                onReady.run();
            }
        };
        observer.addOnGlobalLayoutListener(layoutListener);
        waitingViews.put(view, layoutListener);
        view.requestLayout();
        return true;
    }

    /**
     * Forgets every waiting view and launch callback.
     */
    public void reset() {
        for (Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> entry : waitingViews.entrySet()) {
            entry.getKey().getViewTreeObserver().removeOnGlobalLayoutListener(entry.getValue());
        }
        waitingViews.clear();
        ResultDispatcher.getInstance().reset();
    }
}
