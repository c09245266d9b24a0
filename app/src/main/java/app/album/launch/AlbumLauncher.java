/*
 * Registers a completion callback for the activity that hosts a given view. It also lets callers
 * reset shared album state, through one eagerly created instance.
 */
package app.album.launch;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilaren.utils.ContextUtils;

import app.album.AlbumManager;
import app.album.dispatch.ResultDispatcher;

public class AlbumLauncher {

    private static AlbumLauncher instance = new AlbumLauncher();

    public static AlbumLauncher getInstance() {
        return instance;
    }

    public void reset() {
        AlbumManager.getInstance().reset();
    }

    /**
     * The options argument is not read. The result is whatever ResultDispatcher.register returns
     * for the callback and the activity found from the view's context.
     */
    public boolean launch(View view, LaunchOptions options, Callback callback) {
        Context context = view.getContext();
        Activity activity = ContextUtils.getActivity(context);
        return ResultDispatcher.getInstance().register(callback, activity);
    }
}
