/*
 * Robolectric tests of the resource screen, which lists the cards of one config summary chosen by
 * the "loc" extra. A shared resource server is started once for the class, and each test first
 * waits for the config that the application fetches at start. The open helper builds
 * ResourceActivity for a summary index and pumps the main looper until its background-built cards
 * appear; button then finds a view inside one card by its child position. Tests cover the main
 * screen card that leads here, the cards for a single-package summary (loc 0) and a multi-package
 * one (loc 1), and the intents sent by the use and join-pro buttons.
 */
package com.prilaren.indieb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.cache.ConfigManagerTest;
import com.prilaren.indieb.cache.EffectResourceManager;

import core.net.server.ResourceServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class: the config, the summaries and the video file checked below are
        // all served from it.
        ResourceServer.start();
    }

    @Before
    public void awaitConfig() throws Exception {
        // Blocks until every config version key is above 40, so the screen reads the fetched
        // summaries and not an empty store.
        ConfigManagerTest.awaitConfig();
    }

    /** Opens the resource screen at a summary and waits for its cards, built in the background. */
    private static ResourceActivity open(int loc) throws InterruptedException {
        Intent intent = new Intent(MyApplication.appContext, ResourceActivity.class).putExtra("loc", loc);
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
        // Up to 100 rounds of 20 ms, about 2 s of real time; each idle runs the main-looper posts
        // that add cards. The loop also ends with fewer than three children, which leaves the
        // count assertions to fail.
        for (int i = 0; i < 100 && activity.container.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static View button(ResourceActivity activity, int card, int id) {
        // The card index is the child's position in the container, so index 1 is the second view
        // added.
        return activity.container.getChildAt(card).findViewById(id);
    }

    @Test
    public void mainScreenCardOpensItsSummary() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two cards; the one at index 1 is titled Packs, and its click passes 1 as loc, the same
        // index the multi-package test opens.
        assertEquals(2, main.container.getChildCount());
        View card = main.container.getChildAt(1);
        assertEquals("Packs", ((TextView) card.findViewById(R.id.main_title)).getText().toString());
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("loc", -1));
    }

    /** One package: a card per effect of its tag, the first holding the shared video; several: a card per package. */
    @Test
    public void buildsItsCardsFromTheSummary() throws Exception {
        ResourceActivity single = open(0);
        assertEquals(3, single.container.getChildCount());
        assertEquals("Glitch Glitch 2", ((TextView) button(single, 2, R.id.main_text)).getText().toString());
        assertEquals(View.VISIBLE, button(single, 1, R.id.btn_use).getVisibility());
        assertEquals(View.VISIBLE, button(single, 2, R.id.btn_pro).getVisibility());
        assertEquals(2, ((ViewGroup) button(single, 1, R.id.res_video_player)).getChildCount());
        // The shared video is fetched off the main thread; this waits up to 100 × 50 ms, 5 s, for
        // its file to exist.
        for (int i = 0; i < 100 && !EffectResourceManager.getInstance().getVideoFile("glitch2_fx.mp4").exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(EffectResourceManager.getInstance().getVideoFile("glitch2_fx.mp4").exists());

        ResourceActivity packs = open(1);
        // Also three children, but for a multi-package summary each card is a package, so card 2
        // carries the name Retro rather than an effect's name.
        assertEquals(3, packs.container.getChildCount());
        assertEquals("Retro", ((TextView) button(packs, 2, R.id.main_text)).getText().toString());
        assertEquals(View.VISIBLE, button(packs, 2, R.id.btn_pro).getVisibility());
    }

    @Test
    public void useOpensTheAlbumWithTheTagAndPosition() throws Exception {
        ResourceActivity activity = open(0);
        button(activity, 1, R.id.btn_use).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Glitch", album.getStringExtra("tag"));
        // Card 1 opens the album with pos 1, the card's own position in the container.
        assertEquals(1, album.getIntExtra("pos", -1));
    }

    @Test
    public void joinProOpensPurchaseForAnUnpaidUser() throws Exception {
        ResourceActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.btnJoinPro.getVisibility());
        activity.btnJoinPro.performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Both purchase extras embed the tag Glitch of summary 0; the list holds exactly one
        // entry.
        assertEquals(Collections.singletonList("资源展示_Glitch_底部按键_进入内购"), purchase.getStringArrayListExtra("tag"));
        assertEquals("内购_资源展示_Glitch_进入", purchase.getStringExtra("enter"));
    }

    /** A loc past the summaries is not guarded: the list lookup throws. */
    @Test
    public void aBadLocTakesTheCodesOwnPath() {
        // open throws before it ever polls, so the exception comes from building the activity with
        // loc 99.
        assertThrows(IndexOutOfBoundsException.class, () -> open(99));
    }
}
