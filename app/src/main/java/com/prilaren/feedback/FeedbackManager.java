/*
 * Entry point for the feedback feature: a lazily created singleton whose init stores the version
 * type and passes the base URL to RequestManager, and whose openFeedback starts the chat screen.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.RequestManager;

public class FeedbackManager {

    /**
     * A static field shared by the whole process; each init call overwrites it.
     */
    public static VersionType version = VersionType.VERSION_GP;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(String baseUrl, VersionType version) {
        FeedbackManager.version = version;
        RequestManager.getInstance().init(baseUrl);
    }

    public void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and Java
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private final static FeedbackManager instance = new FeedbackManager();
    }
}
