/*
 * Wraps Glide so each image request sends a User-Agent header from FileUrlResolver and reports
 * failed loads back to it. A loader is made per context or view with with, optionally given a
 * placeholder, and load returns a Glide RequestBuilder that the caller completes.
 */
package com.prilaren.indieb.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import core.net.server.FileUrlResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prilaren.indieb.util.HeaderAwareGlideUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    /**
     * Set only by with; Glide.with ties requests to that context's or view's lifecycle.
     */
    private RequestManager requestManager;

    /**
     * Collects options from placeholder; load applies whatever has been added by then.
     */
    private RequestOptions requestOptions = new RequestOptions();

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        ImageLoader loader = new ImageLoader();
        loader.requestManager = Glide.with(context);
        return loader;
    }

    public static ImageLoader with(View view) {
        ImageLoader loader = new ImageLoader();
        loader.requestManager = Glide.with(view);
        return loader;
    }

    public RequestBuilder load(final String url) {
        // The map is built inside getHeaders, so the User-Agent is read when Glide asks for
        // headers, not when load is called.
        HeaderAwareGlideUrl glideUrl = new HeaderAwareGlideUrl(url, new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>(1);
                headerMap.put("User-Agent", FileUrlResolver.getInstance().getUserAgent());
                return headerMap;
            }
        });

        // Both callbacks return false, so Glide still sets the image or the error drawable on the
        // target itself.
        return requestManager.load(glideUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null) {
                    // Each IOException root cause is reported on its own, so one failed load may
                    // report several times; other causes are not reported.
                    for (Throwable throwable : e.getRootCauses()) {
                        if (throwable instanceof IOException) {
                            IOException ex = (IOException) throwable;
                            if (ex instanceof HttpException) {
                                // An HTTP error passes its status code and no exception.
                                FileUrlResolver.getInstance().reportError(null, ((HttpException) ex).getStatusCode(), url);
                            } else {
                                FileUrlResolver.getInstance().reportError(ex, -1, url);
                            }
                            Log.d("TAG", "onLoadFailed: " + ex);
                        }
                    }
                }
                return false;
            }
        });

    }

    public ImageLoader placeholder(int resId) {
        RequestOptions options = new RequestOptions().placeholder(resId);
        // This changes this loader's options, so it must be called before load to affect
        // that request.
        requestOptions = requestOptions.apply(options);
        return this;
    }

}
