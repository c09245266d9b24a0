package com.prilaren.indieb;

import android.app.Application;
import android.content.Context;

import com.prilaren.indieb.cache.ConfigManager;

/**
 * The application. appContext is set before anything else runs, since several classes read it in
 * their static initialisers.
 */
public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        super.onCreate();
        ConfigManager.getInstance().init();
    }
}
