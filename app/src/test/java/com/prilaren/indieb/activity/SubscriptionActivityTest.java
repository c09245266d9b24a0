package com.prilaren.indieb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void sectionsOpenAndCloseFromLabelOrArrowAndTheHelpLinkOpens() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(View.GONE, activity.aboutPrice.getVisibility());

        // The label toggles the section open, and the arrow below closes the same one.
        activity.onViewClicked(activity.findViewById(com.changpeng.instafilter.R.id.price_text));
        assertEquals(View.VISIBLE, activity.aboutPrice.getVisibility());
        activity.onViewClicked(activity.btnCppPrice);
        assertEquals(View.GONE, activity.aboutPrice.getVisibility());

        // The help link is coloured from its first character and opens its page.
        Spanned notice = (Spanned) activity.aboutCancel.getText();
        String text = notice.toString();
        int link = text.indexOf("https://");
        // Takes the first span of each type found over the whole text.
        ForegroundColorSpan colour = notice.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(link, notice.getSpanStart(colour));
        notice.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(activity.aboutCancel);
        assertEquals(text.substring(link), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
