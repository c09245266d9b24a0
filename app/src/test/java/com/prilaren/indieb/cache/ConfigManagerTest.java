/*
 * Tests the config fetch that the application starts on launch, and the failure path when the
 * server is down. awaitConfig polls ConfigManager until all six version keys are above 40 and is
 * public so other test classes wait the same way. One test reads the written config file and the
 * effect, filter, frame and summary lists, and the new-tag store; the other stops the server and
 * expects the failure dialog over cards built from stored config, restarting the server in finally
 * so later tests can still fetch.
 */
package com.prilaren.indieb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.activity.MainActivity;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.c.ServiceFailedDialog;

import core.net.server.ResourceServer;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ResourceServer.start();
    }

    /**
     * Waits until MyApplication's ConfigManager.init() has stored the sample config (version 41)
     * from the resource server stand-in. Other tests use it too.
     */
    public static void awaitConfig() throws InterruptedException {
        ConfigManager config = ConfigManager.getInstance();
        String[] keys = {"res_version", "package_version", "new_res_version", "filter_category_version",
                "video_effect_version", "frame_version"};
        // Up to 100 × 100 ms, 10 s, then fails with an AssertionError rather than returning.
        for (int i = 0; i < 100; i++) {
            boolean stored = true;
            // &= keeps the flag false once any key is at 40 or below, so all six must be stored.
            for (String key : keys) stored &= config.getVersion(key) > 40;
            if (stored) return;
            Thread.sleep(100);
        }
        throw new AssertionError("the config did not arrive");
    }

    @Test
    public void fetchesTheConfigIntoFilesAndReadsItsLists() throws Exception {
        awaitConfig();
        // The fetch writes each list to a file under configDir before it is parsed.
        assertTrue(new File(ConfigManager.configDir, "video_effects.json").isFile());
        List<Effect> effects = ConfigManager.getInstance().getEffects();
        assertEquals(10, effects.size());
        assertEquals("Glitch 1", effects.get(0).displayName);
        List<Category<Effect>> filters = ConfigManager.getInstance().getFilterCategories();
        assertEquals(2, filters.get(0).getNotNullItems().size());
        assertEquals("film", ConfigManager.getInstance().getFrameCategories().get(0).getNotNullItems().get(0).name);
        assertEquals("Packs", ResConfigManager.loadResSummaries().get(1).mainText);
        // Resets the count so Glitch is new again, then marking it viewed turns isNewTag false.
        ConfigPrefs.putInt("tag_viewed_Glitch", 0); // the store outlives a test: an edit-screen test may have opened Glitch
        assertTrue(EffectTagStore.isNewTag("Glitch"));
        EffectTagStore.markTagViewed("Glitch");
        assertFalse(EffectTagStore.isNewTag("Glitch"));
    }

    /** With the server down, the start tells the user once and the stored config still fills the cards. */
    @Test
    public void serverDownShowsTheServiceFailedDialogOverTheStoredConfig() throws Exception {
        awaitConfig();
        ResourceServer.stop();
        try {
            // The static flag is cleared so only a failure report from this launch ends the wait
            // below.
            ConfigManager.feedbackShown = false;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 100 && !ConfigManager.feedbackShown; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ServiceFailedDialog && dialog.isShowing());
            // The container still gets its two cards, built from the config stored earlier.
            assertEquals(2, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
        } finally {
            // Restarted even if an assertion fails, since the server is shared by later tests in
            // the run.
            ResourceServer.start();
        }
    }
}
