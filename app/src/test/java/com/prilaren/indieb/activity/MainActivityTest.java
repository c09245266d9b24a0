/*
 * Checks MainActivity on Robolectric. It checks that the bound views exist and show after setup.
 * It also checks where the buttons lead: the settings screen, then the pro trial screen or the
 * purchase screen, depending on whether a trial was granted. Paid state is set through
 * ProTrialActivity's review button and SettingActivityTest.pay, and the activity is then restarted
 * so it picks that state up.
 */
package com.prilaren.indieb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prilaren.indieb.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndShowsItsBoundViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Starting the activity leaves MyApplication.appContext as the very same application
        // context object.
        assertSame(activity.getApplicationContext(), MyApplication.appContext);
        for (View v : new View[]{activity.btnSetting, activity.title, activity.btnPro, activity.btnImport,
                activity.bannerPro, activity.container, activity.scrollView}) {
            assertNotNull(v);
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        // The card container is the scroll view's first child, so the cards scroll with it.
        assertSame(activity.container, activity.scrollView.getChildAt(0));
    }

    @Test
    public void settingAndProButtonsOpenTheirScreensAndProHidesForAPayingUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.onViewClicked(activity.btnSetting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent trial = null;
        for (View pro : new View[]{activity.btnPro, activity.bannerPro}) {
            activity.onViewClicked(pro);
            trial = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProTrialActivity.class.getName(), trial.getComponent().getClassName());
        }
        // Once the review has granted the trial, the pro button offers the purchase screen.
        Robolectric.buildActivity(ProTrialActivity.class, trial).setup().get().btnReview.performClick();
        activity.onViewClicked(activity.btnPro);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SettingActivityTest.pay(activity, "com.changpeng.instafilter.monthly");
        // Pause, stop and restart bring the activity back to the foreground after the purchase,
        // and by then both pro entries are GONE.
        controller.pause().stop().restart();
        assertEquals(View.GONE, activity.btnPro.getVisibility());
        assertEquals(View.GONE, activity.bannerPro.getVisibility());
    }
}
