package com.prilaren.feedback.message.callback;

/**
 * Told once a send has ended, on a background thread.
 */
public interface SendCallback {

    void onComplete(boolean success);
}
