package com.prilaren.indieb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.prilaren.indieb.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndShowsItsBoundViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.getApplicationContext(), MyApplication.appContext);
        for (View v : new View[]{activity.btnSetting, activity.title, activity.btnPro, activity.btnImport,
                activity.bannerPro, activity.container, activity.scrollView}) {
            assertNotNull(v);
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertSame(activity.container, activity.scrollView.getChildAt(0));
    }
}
