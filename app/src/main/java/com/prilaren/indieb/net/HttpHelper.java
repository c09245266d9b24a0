/*
 * Fetches a URL with GET and reads the JSON answer into an instance of the given class, reporting
 * the result through exactly one of the two callback methods. The request carries the user agent
 * from FileUrlResolver and goes out on the shared OkHttp client. A network failure is reported to
 * FileUrlResolver with code -1, and so is an HTTP error status with its code, before onFailure
 * runs. A body that can't be read or parsed also goes to onFailure, with the HTTP status, but
 * isn't reported. onSuccess runs only after the response is closed.
 */
package com.prilaren.indieb.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.indieb.net.error.ErrorInfo;

import core.net.server.FileUrlResolver;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * GET requests whose JSON answer is read into a bean. The callback runs on OkHttp's thread.
 */
public class HttpHelper {

    /**
     * Shared by all requests; with FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields the bean doesn't
     * declare are skipped instead of failing the parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public interface ResponseCallback<T> {
        void onFailure(ErrorInfo error);

        void onSuccess(T response);
    }

    public static <T> void get(String url, Class<T> type, ResponseCallback<T> callback) {
        Request request = new Request.Builder().url(url).get()
                .addHeader("User-Agent", FileUrlResolver.getInstance().getUserAgent()).build();
        OkHttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileUrlResolver.getInstance().reportError(e, -1, url);
                callback.onFailure(new ErrorInfo(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    if (!response.isSuccessful()) {
                        FileUrlResolver.getInstance().reportError(null, response.code(), url);
                        callback.onFailure(new ErrorInfo(response.code(), response.message()));
                        return;
                    }
                    // Jackson's parse exceptions are IOExceptions, so malformed JSON in a 200
                    // answer lands in the catch below as ErrorInfo(200, parser message).
                    result = mapper.readValue(response.body().string(), type);
                } catch (IOException e) {
                    callback.onFailure(new ErrorInfo(response.code(), e.getMessage()));
                    return;
                } finally {
                    // Runs on every path, the early return for an error status included, so the
                    // connection goes back to the pool.
                    response.close();
                }
                // Outside the try, so an exception thrown by onSuccess is not turned into an
                // onFailure call.
                callback.onSuccess(result);
            }
        });
    }
}
