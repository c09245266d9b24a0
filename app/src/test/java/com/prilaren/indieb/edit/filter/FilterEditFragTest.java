/*
 * Checks, under Robolectric, that the filter edit fragment attached to a bare activity lists
 * filter categories, and that tapping the first category fills the effect list. The server starts
 * once per class, the config is awaited, and the fragment is added before any list is read; each
 * tap is followed by idling the main looper.
 */
package com.prilaren.indieb.edit.filter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.cache.ConfigManagerTest;

import core.net.server.ResourceServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterEditFragTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, so the server is already up when awaitConfig is
        // called.
        ResourceServer.start();
    }

    @Test
    public void opensWithTheFilterCategoriesAndAChosenCategoryListsItsEffects() throws Exception {
        // Awaits the config before the fragment exists; the category count is asserted right after
        // the fragment is added, with no further wait.
        ConfigManagerTest.awaitConfig();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FilterEditFrag frag = new FilterEditFrag();
        // commitNow attaches the fragment synchronously, so getView is non-null on the lines
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
        // Runs posted main-thread work, such as adapter updates and layout, so the lists have rows
        // and view holders before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = frag.getView().findViewById(R.id.rv_filter_category);
        assertTrue(categories.getAdapter().getItemCount() > 0);
        // Position 0 exists because the count above is positive; clicking its row view acts as a
        // user tap.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap's handling is posted, so the looper is idled again before the effect list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = frag.getView().findViewById(R.id.rv_filter);
        assertTrue(effects.getAdapter().getItemCount() > 0);
    }
}
