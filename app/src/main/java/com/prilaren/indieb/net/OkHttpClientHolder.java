package com.prilaren.indieb.net;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the process, shared by the config fetch and the downloads so they
 * share its connection pool and threads.
 */
public class OkHttpClientHolder {

    private static final OkHttpClientHolder instance = new OkHttpClientHolder();

    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpClientHolder getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
