/*
 * Checks BillingHelper's free trial: granting 7 days stores "trial_end" in the "billing"
 * preferences about a week ahead, makes the user VIP without counting as a purchase, and VIP ends
 * once that time has passed.
 */
package com.prilaren.indieb.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void freeTrialGivesProForItsDaysOnly() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE);
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        long week = 7 * 24 * 60 * 60 * 1000L;
        assertFalse(BillingHelper.isVip());

        long before = System.currentTimeMillis();
        BillingHelper.grantFreeTrial(7);
        assertTrue(BillingHelper.isVip());
        assertFalse(BillingHelper.hasPurchased());
        long end = prefs.getLong("trial_end", 0);
        // The end is bounded by the clock read before and after the grant, since the helper reads
        // the time between them.
        assertTrue(end >= before + week && end <= System.currentTimeMillis() + week);

        // The trial's end passes.
        prefs.edit().putLong("trial_end", System.currentTimeMillis() - 1).commit();
        // isVip checks the stored end on each call, so moving it 1 ms into the past ends VIP at
        // once.
        assertFalse(BillingHelper.isVip());
    }
}
