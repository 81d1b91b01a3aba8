/*
 * Robolectric tests of the ad paths on the main screen. Each one starts from the splash, and once
 * the splash has loaded its settings, overwrites Config with ads on for one network. It then opens
 * the main screen and clicks the first channel. One test checks, for each of four networks, that
 * the failed banner hides, the player still opens and the exit dialog still shows. The other
 * checks that the interstitial is tried only on each Nth play.
 */
package com.qualator.tvpanama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.activities.ActivityPlayerVLCurl;
import com.qualator.tvpanama.activities.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import start.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsNetworkTest extends AppTest {

    /** Splash to main screen, with ads on for the network set once the splash has copied get_ads. */
    private ActivityMain startWithAds(String network, int interval) throws Exception {
        App.getInstance().saveIsIntroduction(true); // no first-time prompt over the grid
        Activity splash = Start.launch();
        Intent[] next = new Intent[1];
        // Waits until the splash has asked for its next activity without starting it, so Config
        // can be changed in between.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Each public Config field whose name ends in "Id" gets a distinct non-empty value; for
        // example, adMobBannerId becomes "unit-adMobBannerId".
        for (Field f : Config.class.getFields()) if (f.getName().endsWith("Id")) f.set(null, "unit-" + f.getName());
        Config.ENABLE_ADMOB_BANNER_ADS = Config.ENABLE_ADMOB_INTERSTITIAL_ADS = "1";
        Config.BANNER_NETWORK = Config.INTERSTITIAL_NETWORK = Config.MEDIUM_ADS_NETWORK = network;
        Config.ENABLE_MEDIUM_ADS = true;
        Config.ADMOB_INTERSTITIAL_ADS_INTERVAL = interval;
        // The main screen opens only now, so it reads the values set above rather than the
        // splash's.
        ActivityMain main = (ActivityMain) Start.open(next[0]);
        idleUntil(() -> grid(main, 0) != null && grid(main, 0).getAdapter() != null);
        return main;
    }

    private static void click(ActivityMain main) {
        GridView g = grid(main, 0);
        g.getAdapter().getView(0, null, g).findViewById(R.id.layout).performClick();
    }

    @Test
    public void eachNetworkFailsToFillAndTheAppCarriesOn() throws Exception {
        // AppLovin last: its failed reloads go on after its round (2 s, 4 s ...) and start the player again
        String[] networks = {"admob", "unity", "adcolony", "applovin"};
        int[] banners = {R.id.admob_banner_view_container, R.id.unity_banner_view_container,
                R.id.adcolony_banner_view_container, R.id.applovin_banner_view_container};
        for (int n = 0; n < 4; n++) {
            ActivityMain main = startWithAds(networks[n], 1);
            View banner = main.findViewById(banners[n]);
            idleUntil(() -> banner.getVisibility() == View.GONE);
            // Only the chosen network's container is hidden; the other three keep VISIBLE.
            for (int other : banners) if (other != banners[n]) assertEquals(View.VISIBLE, main.findViewById(other).getVisibility());
            click(main);
            Intent[] player = new Intent[1];
            idleUntil(() -> (player[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(ActivityPlayerVLCurl.class.getName(), player[0].getComponent().getClassName());
            main.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            RelativeLayout medium = exit.findViewById(R.id.layout_medium_ads);
            // For AdMob the test expects an AdView in the exit dialog's medium slot; for the other
            // networks it expects the slot hidden.
            boolean admob = n == 0;
            idleUntil(() -> admob ? medium.getChildAt(0) instanceof AdView : medium.getVisibility() == View.GONE);
            assertTrue(exit.isShowing());
            // Each round ends by closing every activity, so the next round starts from a fresh
            // splash.
            Start.closeAll();
        }
    }

    @Test
    public void interstitialIsTriedOnlyEveryNthPlay() throws Exception {
        ActivityMain main = startWithAds("unity", 3);
        // With an interval of 3, only play 3 waits for the interstitial. Plays 1, 2 and 4 start
        // the player at once.
        for (int play = 1; play <= 4; play++) {
            click(main);
            // The skipped turns carry on at once; the tried one waits for Unity's (posted) failure.
            boolean tried = play == 3;
            assertEquals("play " + play, tried, shadowOf(main).getNextStartedActivity() == null);
            idle(100);
            // After 100 ms the posted failure has run, so the player has started.
            if (tried) assertNotNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
