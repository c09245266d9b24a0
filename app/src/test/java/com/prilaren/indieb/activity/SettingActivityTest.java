/*
 * Tests of the settings screen: its links to the subscription and purchase screens, the watermark
 * switch for a user who has not paid, and closing by a rightward swipe. pay writes an owned SKU
 * set into the "billing" preferences, which the screen reads again when the purchase screen
 * returns a result. The watermark test relies on the order switch off, delayed purchase start,
 * then a cancelled or successful result.
 */
package com.prilaren.indieb.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.indieb.util.DisplayUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Paid, as Play would report it: test code only. */
    static void pay(Context context, String sku) {
        // commit rather than apply, so the write is on disk before the next result is delivered.
        context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit()
                .putStringSet("owned_skus", Collections.singleton(sku)).commit();
    }

    @Test
    public void opensSubscriptionAndPurchase() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.onViewClicked(activity.btnAboutSub);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onViewClicked(activity.btnPro);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProTrialActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The pro button starts the trial screen for a result with request code 85.
        assertEquals(85, sent.requestCode);
    }

    @Test
    public void watermarkSwitchOfUnpaidUserOpensPurchaseAndAPurchaseHidesIt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new unpaid user starts with the watermark switch selected.
        assertTrue(activity.turnWaterMark.isSelected());

        activity.onViewClicked(activity.turnWaterMark);
        assertEquals("OFF", activity.waterState.getText().toString());
        // The purchase screen is started by a delayed post; 500 ms of main-looper time lets it
        // run, while the OFF label is set at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProTrialActivity.class.getName(), sent.intent.getComponent().getClassName());

        // Back without buying: the switch is ON again.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("ON", activity.waterState.getText().toString());

        pay(activity, "com.changpeng.instafilter.yearly");
        // With a yearly SKU now owned, a RESULT_OK makes the screen re-read billing and hide the
        // watermark row.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.waterMark.getVisibility());
        // A subscription leaves the one-time purchase on offer.
        assertEquals(View.VISIBLE, activity.btnPro.getVisibility());
    }

    @Test
    public void rightSwipeOverHalfTheScreenCloses() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Low on the screen, where no row takes the touch.
        long t = SystemClock.uptimeMillis();
        // Moves are measured from the down point at x 10; on a 320 px wide screen half is 160, so
        // a move to 169 keeps the screen and one to 171 closes it.
        float half = DisplayUtils.getScreenWidth() / 2f;
        activity.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        activity.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + half - 1, 400, 0));
        assertFalse(activity.isFinishing());
        // Two pixels further than the first move crosses half the screen width and the activity
        // starts finishing.
        activity.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + half + 1, 400, 0));
        assertTrue(activity.isFinishing());
    }
}
