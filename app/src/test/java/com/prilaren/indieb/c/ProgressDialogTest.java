/*
 * Tests that ProgressDialog's count-up animation stops when the dialog is dismissed short of 100,
 * leaving no task scheduled on the main looper, and restarts on a new show so that reaching 100
 * calls the done listener within 2 s of looper time.
 */
package com.prilaren.indieb.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void aDialogDismissedShortOfDoneStopsCountingUpAndCountsAgainWhenShownAgain() {
        ProgressDialog dialog = new ProgressDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        dialog.updateProgress(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ZERO means no task remains scheduled, so the dismissed dialog's counting posts were
        // removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        AtomicBoolean done = new AtomicBoolean();
        dialog.setDoneListener(() -> done.set(true));
        dialog.show();
        // Progress goes from 0 straight to 100; the count-up reaches done and calls the listener
        // within the 2 s idled below.
        dialog.updateProgress(0);
        dialog.updateProgress(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done.get());
    }
}
