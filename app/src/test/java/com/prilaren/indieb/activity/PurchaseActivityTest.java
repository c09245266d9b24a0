/*
 * Checks the purchase and pro-trial screens on Robolectric, where Play Billing cannot be reached.
 * The prices shown are each screen's own fallback amounts. A buy changes nothing, while the review
 * button grants pro through BillingHelper.
 */
package com.prilaren.indieb.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.cache.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Play Billing cannot be reached here, so the screens show their fallback prices. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void showsFallbackPricesAndABuyWithoutPlayFails() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // The yearly and forever plans both show US$11.99 here, while ProTrialActivity shows
        // different amounts for the same plans, so each screen keeps its own fallbacks.
        assertEquals("US$11.99", activity.yearlyPrice.getText().toString());
        assertEquals("US$2.99", activity.monthlyPrice.getText().toString());
        assertEquals("US$11.99", activity.foreverPrice.getText().toString());
        assertTrue(activity.iconYearly.isSelected());
        // The yearly plan is selected by default and carries the trial label. Choosing monthly
        // switches the label to Continue.
        assertEquals("Get 7-Day Free Trial", activity.tvContinue.getText().toString());

        activity.btnMonthly.performClick();
        assertTrue(activity.iconMonthly.isSelected());
        assertFalse(activity.iconYearly.isSelected());
        assertEquals("Continue", activity.tvContinue.getText().toString());

        activity.btnPurchase.performClick();
        // Idling runs any work the buy click posted. Afterwards there is still no dialog, the
        // screen stays open and the user is not VIP.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertFalse(BillingHelper.isVip());
    }

    @Test
    public void reviewGivesTheTrialAndItsDialogStartsPro() {
        ActivityController<ProTrialActivity> controller = Robolectric.buildActivity(ProTrialActivity.class).setup();
        ProTrialActivity activity = controller.get();
        assertEquals("US$7.99", activity.yearlyPrice.getText().toString());
        assertEquals("US$14.99", activity.foreverPrice.getText().toString());

        // The review button alone sets VIP, with no billing involved.
        activity.btnReview.performClick();
        assertTrue(BillingHelper.isVip());
        // The dialog only shows once the activity has come back from stop.
        controller.pause().stop().restart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btn_start finishes the screen with RESULT_OK, telling the caller that pro started.
        dialog.findViewById(R.id.btn_start).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
