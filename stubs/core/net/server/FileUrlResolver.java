package core.net.server;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the resource server's URL resolver (outside code). URLs are built on one base
 * address, the system property "resource.server", which points at this machine by default; the
 * resource server stand-in serves the config and effect files there.
 */
public class FileUrlResolver {

    private static final String TAG = "FileUrlResolver";
    private static final FileUrlResolver instance = new FileUrlResolver();

    public static FileUrlResolver getInstance() {
        return instance;
    }

    private String baseUrl() {
        String base = System.getProperty("resource.server", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** The URL of a config file; cdn is true at every caller. */
    public String getUrl(boolean cdn, String relativePath) {
        return baseUrl() + relativePath;
    }

    /** The URL of a downloadable effect, cover or font file. */
    public String getFileUrl(boolean cdn, String relativePath) {
        return getUrl(cdn, relativePath);
    }

    public String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /** Records a failed download; httpCode is -1 where the request got no answer. */
    public void reportError(Throwable e, int httpCode, String url) {
        Log.w(TAG, "download failed (" + httpCode + "): " + url, e);
    }

    /** Asks the server for its base address in the background; a failure is told on the main thread. */
    public void checkServer(ServerCallback callback) {
        new Thread(() -> {
            boolean ok;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl()).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                ok = connection.getResponseCode() < 500;
                connection.disconnect();
            } catch (IOException e) {
                ok = false;
            }
            if (!ok) {
                new Handler(Looper.getMainLooper()).post(callback::onServiceFailed);
            }
        }).start();
    }
}
