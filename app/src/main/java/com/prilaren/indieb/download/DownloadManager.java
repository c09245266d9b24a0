/*
 * Downloads a URL to a file on OkHttp's background threads, keeps each URL's state in maps keyed
 * by the URL, and reports progress to a listener. download enqueues a call only when the URL has
 * no listener and getStatus reads FAIL. The response callback writes the body to a "temp" sibling,
 * renames it onto the target, unpacks a .zip, then records SUCCESS. statuses, callbacks and
 * targets are written from callback threads as well as the caller's thread.
 */
package com.prilaren.indieb.download;

import android.text.TextUtils;
import android.util.Log;

import core.net.server.FileUrlResolver;
import com.prilaren.indieb.net.OkHttpClientHolder;
import com.prilaren.utils.FileUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * The JVM creates instance once, when getInstance first touches this holder class, so no
     * locking is needed.
     */
    private static class SingletonHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    private OkHttpClient client;
    /**
     * At most one listener per URL, held from enqueue until the outcome is reported; while a URL
     * has a listener here it is not started again.
     */
    private Map<String, ProgressListener> callbacks = new ConcurrentHashMap<>();
    /**
     * A URL absent here reads as FAIL; ING is set on enqueue, SUCCESS after the file is written,
     * and any failure removes the entry.
     */
    private Map<String, DownloadState> statuses = new ConcurrentHashMap<>();
    /**
     * Destination per URL, kept after the download so getStatus can check the file still exists.
     */
    private Map<String, File> targets = new ConcurrentHashMap<>();
    private List<Call> calls = new ArrayList<>();
    private static final String TAG = "a";

    private DownloadManager() {
        client = OkHttpClientHolder.getInstance().getClient();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A cancelled call still running ends in onFailure, or in the IOException branch of onResponse
     * if its body was being read, so its listener hears FAIL and the URL is freed.
     */
    public void cancelAll() {
        if (calls != null && calls.size() > 0) {
            for (Call call : calls) {
                call.cancel();
            }

            calls.clear();
        }
    }

    /**
     * key is only passed back to the listener; url keys every map. An empty url, or a request that
     * cannot be built, returns with no callback and no state stored.
     */
    public void download(String key, String url, final File files, final ProgressListener listener) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "download: url is null");
            return;
        }

        // A URL that is in progress or already succeeded is skipped, and the new listener gets no
        // callback. SUCCESS stays in statuses while its file is there, so the same URL is not
        // fetched again in this process.
        if (callbacks.get(url) == null && getStatus(url) == DownloadState.FAIL) {

            Request request = null;
            try {
                Request.Builder builder = new Request.Builder();
                builder.url(url).get().addHeader("User-Agent", FileUrlResolver.getInstance().getUserAgent());
                request = builder.build();
            } catch (Exception e) {
                Log.e(TAG, "download: Request build failed");
                e.printStackTrace();
                return;
            }

            // ING is stored before enqueue, so a second download of this URL made while this one
            // runs sees a non-FAIL status and is skipped.
            statuses.put(url, DownloadState.ING);
            targets.put(url, files);

            if (listener != null) {
                callbacks.put(url, listener);
            }

            Call call = client.newCall(request);
            calls.add(call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Status is removed so getStatus reads FAIL. Total 0 marks a network failure,
                    // and -1 is passed in place of an HTTP status, as ImageLoader does.
                    statuses.remove(url);
                    ProgressListener progressListener = callbacks.remove(url);
                    if (progressListener != null) {
                        progressListener.onProgress(key, 0, 0, DownloadState.FAIL);
                    }
                    FileUrlResolver.getInstance().reportError(e, -1, url);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Bytes go to a sibling such as "pack.ziptemp" for "pack.zip", so the target
                    // path only appears when renameTo moves a finished file onto it.
                    File tempFile = new File(files.getPath() + "temp");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    // Taken out now, so a listener that hears the outcome finds the URL free for a
                    // new download (a retry, or a refetch of a file deleted since).
                    ProgressListener progressListener = callbacks.remove(url);

                    long bytesTotal;
                    long bytesReaded;

                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // isSuccessful is false for any code outside 200..299, not only 404; total
                        // -1 tells the listener the server refused.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "404 not found, url=" + url);
                            response.close();
                            // Cleared before the listener hears FAIL, so a retry from it starts anew.
                            statuses.remove(url);
                            if (progressListener != null) {
                                progressListener.onProgress(key, 0, -1, DownloadState.FAIL);
                            }
                            return;
                        }

                        // OkHttp gives -1 when the length is unknown, so ING and SUCCESS callbacks
                        // can then carry total -1.
                        bytesTotal = response.body().contentLength();
                        bytesReaded = 0;

                        statuses.put(url, DownloadState.ING);
                        is = response.body().byteStream();
                        fos = new FileOutputStream(tempFile);

                        // The listener runs once per read on the OkHttp thread, so a 10,000-byte
                        // body gives at least five ING callbacks (10,000 / 2,048 rounded up), and
                        // UI work must be posted to the main thread.
                        byte[] buf = new byte[2048];
                        int len;

                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            bytesReaded += len;
                            if (progressListener != null) {
                                progressListener.onProgress(key, bytesReaded, bytesTotal, DownloadState.ING);
                            }
                        }

                        fos.flush();
                        is.close();
                        fos.close();
                        tempFile.renameTo(files);
                        // 如果文件名是.zip结尾，进行解压操作 (before SUCCESS, so listeners find the
                        // unpacked folder). The archive is deleted only when unzipping succeeds.
                        if (files.getPath().endsWith(".zip") && FileUtil.unzip(files.getPath(), files.getPath().replace(".zip", ""))) {
                            FileUtil.deleteFile(files);
                        }

                        statuses.put(url, DownloadState.SUCCESS);
                        if (progressListener != null) {
                            progressListener.onProgress(key, bytesTotal, bytesTotal, DownloadState.SUCCESS);
                        }

                    } catch (IOException e) {
                        // A read or write failure; total -2 sets it apart from HTTP (-1) and
                        // network (0) failures. The streams are closed here because the normal
                        // path closes them only after the loop.
                        Log.e(TAG, "onResponse: 写文件失败");
                        e.printStackTrace();
                        statuses.remove(url);
                        if (progressListener != null) {
                            progressListener.onProgress(key, 0, -2, DownloadState.FAIL);
                        }
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException closeException) {
                            Log.e(TAG, "关闭流失败");
                        }
                    }
                }
            });
        }
    }

    public DownloadState getStatus(String url) {
        DownloadState state = statuses.get(url);
        // A file deleted after its download (a failed decryption deletes it) is no SUCCESS: it is
        // missing and fetched again. A .zip counts by its unpacked folder.
        File file = targets.get(url);
        // For a target "/d/pack.zip" this checks "/d/pack"; a plain target is checked as itself.
        // ING is returned with no file check.
        if (state == DownloadState.SUCCESS && file != null && !new File(file.getPath().replace(".zip", "")).exists()) {
            statuses.remove(url);
            state = null;
        }
        return state == null ? DownloadState.FAIL : state;
    }

    /**
     * On FAIL, now is 0 and total is 0 for a network failure, -1 for a non-2xx response and -2 for
     * a read or write error.
     */
    public interface ProgressListener {
        void onProgress(String key, long now, long total, DownloadState status); // key -- 下载标识, now -- 已下载大小, total -- 文件总大小, status -- 下载状态
    }
}
