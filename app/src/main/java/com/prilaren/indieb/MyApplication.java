package com.prilaren.indieb;

import android.app.Application;
import android.content.Context;

import lib.modules.crash.CrashManager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.VersionType;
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
        CrashManager.getInstance().init(this);
        // The feedback server's address; the system property points it at its stand-in.
        FeedbackManager.getInstance().init(System.getProperty("feedback.server"), VersionType.VERSION_GP);
        ConfigManager.getInstance().init();
    }
}
