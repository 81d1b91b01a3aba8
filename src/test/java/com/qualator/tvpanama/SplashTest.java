/*
 * Runs the app from its launcher splash to the main screen under different backend answers. Cases
 * include a wrong package name, being offline, an unreachable or silent server, unreadable ad
 * settings, an open ad or medium ad with no fill, empty categories and the update prompt. It also
 * covers the exit and rate dialogs, consent and the push token. Tests that call serve() put a
 * loopback HTTP server in front of the app. That server answers get_ads and get_category_index
 * from the mutable api object and passes every other method on to server. Each test edits ads or
 * api before launching, and the api.url system property must be set before the launch it should
 * affect.
 */
package com.qualator.tvpanama;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.ads.util.Tools;
import com.qualator.tvpanama.fcm.MyFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;

import start.Start;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start's branches and what the main screen does on its own. */
public class SplashTest extends AppTest {

    /** What the test's backend answers to get_ads and get_category_index: a copy of the stand-in's data. */
    private final JsonObject api = new Gson().fromJson(
            new InputStreamReader(getClass().getResourceAsStream("/backend/api.json"), UTF_8), JsonObject.class);
    /**
     * This is the object held inside api, not a copy, so edits to ads change what get_ads answers.
     */
    private final JsonObject ads = api.getAsJsonObject("get_ads");
    /**
     * It stays null in tests that never call serve(), which is why stopBackend checks for null.
     */
    private HttpServer backend;
    /**
     * It is used only for the get_ads status code. The body is the JSON either way, and every
     * other method gets 200.
     */
    private int adsStatus = 200;

    @After
    public void stopBackend() {
        // Stopping with no delay frees the port before the next test.
        if (backend != null) backend.stop(0);
    }

    /** Points api.url at a loopback api.php answering get_ads and get_category_index from {@link #api}, the rest through the stand-in. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for api.url below.
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes(), out;
            // The body must be exactly one form field named data. Its first five characters
            // ("data=") are cut, and the rest is URL-decoded.
            String data = URLDecoder.decode(new String(body, UTF_8).substring("data=".length()), UTF_8);
            // The MIME decoder ignores line separators inside the Base64 text.
            String method = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(data), UTF_8), JsonObject.class)
                    .get("method_name").getAsString();
            if (method.equals("get_ads") || method.equals("get_category_index")) {
                // api is read on each request, so a test's edits count even after serve() has
                // started. String.valueOf gives the JSON text.
                out = String.valueOf(api.get(method)).getBytes(UTF_8);
            } else {
                // Any other method is forwarded as the same raw body to api.php under
                // server.baseUrl(), and those answer bytes are relayed unchanged.
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api.php").openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(body);
                out = c.getInputStream().readAllBytes();
            }
            ex.sendResponseHeaders(method.equals("get_ads") ? adsStatus : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        backend.start();
        // A trailing '/' is kept, matching the form of ApiServer.baseUrl().
        System.setProperty("api.url", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
    }

    private static ActivityMain main() throws Exception {
        return follow(Start.launch(), ActivityMain.class);
    }

    private static AlertDialog latest() {
        // This casts to the androidx AlertDialog. The rate dialog is an android.app.AlertDialog,
        // so that test reads it without this helper.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; AlertDialog posts the listener and the dismissal. */
    private static void click(int button) {
        latest().getButton(button).performClick();
        idle(10);
    }

    private static String npa(Activity activity) {
        // This reads the "npa" extra that Tools.getAdRequest puts in the AdMob extras bundle. The
        // consent test expects "1" for UNKNOWN and null for PERSONALIZED.
        return Tools.getAdRequest(activity, true).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test // the package check stops an empty or another package name
    public void wrongPackageShowsOopsAndOkClosesTheSplash() throws Exception {
        serve();
        // Each name gets its own launch. The empty name and a foreign name must both be refused.
        for (String name : new String[]{"", "com.other.app"}) {
            ads.addProperty("package_name", name);
            Activity splash = Start.launch();
            // The dialog comes only after the get_ads answer arrives from another thread, so the
            // looper is run until it shows.
            idleUntil(() -> latest() != null && latest().isShowing());
            assertEquals(splash.getString(R.string.msg_validate),
                    ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
            click(DialogInterface.BUTTON_POSITIVE);
            idle(1000);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test // offline, get_ads is not asked (its wrong package would stop the start)
    public void offlineStartGoesToMain() throws Exception {
        serve();
        // Any get_ads request would be refused because of this package name, so reaching the main
        // screen shows that none was made.
        ads.addProperty("package_name", "com.other.app");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what makes the device read as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNotNull(main());
    }

    @Test // a failed request goes to the main screen, and its failed view's Retry asks again
    public void failedRequestsGoToMainAndRetryShowsTabs() throws Exception {
        int closed;
        // The socket is bound and then closed to get a loopback port with no listener, so requests
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("api.url", "http://127.0.0.1:" + closed + "/");
        ActivityMain main = main();
        View failed = main.findViewById(R.id.lyt_failed_category);
        idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        // api.url is pointed back at the working server before Retry, so the retried request can
        // succeed and build the three tabs.
        System.setProperty("api.url", server.baseUrl());
        main.findViewById(R.id.failed_retry).performClick();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test // a get_ads answer that can't be read (numbers that aren't, an error status) goes on to main
    public void unreadableAdsAnswerGoesOnToMain() throws Exception {
        serve();
        // An empty string and "x" are put where the app reads numbers.
        ads.addProperty("interstitial_ad_click", "");
        ads.addProperty("medium_ads_position", "x");
        assertNotNull(main());
        // The second launch gets a 500 status with the same body.
        adsStatus = 500;
        assertNotNull(main());
    }

    @Test // a splash left before get_ads answers opens nothing
    public void splashLeftBeforeTheAnswerOpensNothing() throws Exception {
        Activity splash;
        // This socket accepts a connection but never answers, so get_ads stays pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            splash = Start.launch();
            try (Socket asked = silent.accept()) {
                // All activities are destroyed while the request is still open. Leaving the try
                // blocks then closes both sockets, which ends the request only after the splash is
                // gone.
                Start.closeAll();
            }
        }
        // The looper runs for a full wall-clock second so any late callback gets its chance to
        // start an activity.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) idle(20);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void openAdWithoutFillGoesOnToMain() throws Exception {
        serve();
        ads.addProperty("intro_ads", true);
        // With the open ad on and given an id, a request is made and comes back with no fill.
        ads.addProperty("intro_ad_id", "open-1");
        long start = SystemClock.uptimeMillis();
        main();
        assertTrue(ShadowLog.getLogsForTag("DCM_OPEN_ADS").stream().anyMatch(log -> log.msg.contains("Open Ads AdError")));
        assertTrue(SystemClock.uptimeMillis() - start < 10000); // on the no-fill, not the 10 s time-out
    }

    @Test
    public void consentKeptAtStartGoesWithAdRequests() throws Exception {
        // serve() is not called, so ad settings come from the default server.
        ActivityMain main = main();
        SharedPreferences kept = main.getSharedPreferences("legacy_gdpr", Context.MODE_PRIVATE);
        idleUntil(() -> kept.contains("consent_status"));
        assertEquals("UNKNOWN", kept.getString("consent_status", null));
        assertEquals("1", npa(main));
        // commit() writes at once, and npa is read again right after, so the request must take the
        // stored consent at that moment.
        kept.edit().putString("consent_status", "PERSONALIZED").commit();
        assertNull(npa(main));
    }

    @Test // no category
    public void noCategoryShowsEmptyView() throws Exception {
        serve();
        // Sending an empty categories array gives the main screen no tabs to build.
        api.getAsJsonObject("get_category_index").add("categories", new JsonArray());
        ActivityMain main = main();
        idleUntil(() -> main.findViewById(R.id.lyt_no_item_category).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void updatePromptWhenVersionDiffers() throws Exception {
        serve();
        ads.addProperty("update_app_status", true);
        ads.addProperty("version_name", "1.2.0");
        main();
        assertTrue(latest().isShowing());
        assertTrue(((TextView) latest().findViewById(android.R.id.message)).getText().toString().endsWith("Version: 1.2.0"));
    }

    @Test // no update prompt for the same version, nor with the flag off
    public void noUpdatePromptForSameVersionOrFlagOff() throws Exception {
        serve();
        ads.addProperty("update_app_status", true); // version_name is the app's 1.1.1
        // Two launches run in one test, and the final assert covers the dialogs of both.
        main();
        ads.addProperty("update_app_status", false);
        ads.addProperty("version_name", "1.2.0");
        main();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void backShowsExitDialogWithMediumAd() throws Exception {
        serve();
        ads.addProperty("medium_ads", true);
        ads.addProperty("admob_medium_ads", "medium-1");
        ActivityMain main = main();
        main.onBackPressed();
        RelativeLayout ad = latest().findViewById(R.id.layout_medium_ads);
        // This gives the medium ad request time to come back with no fill.
        idle(500);
        assertTrue(ad.getChildAt(0) instanceof AdView); // no fill: AdMob's view stays, empty
        // The neutral button only closes the dialog. The negative button starts the home screen
        // and keeps main alive, while the positive button finishes it.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(latest().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogOnEighthLaunchThenTenAfterLater() throws Exception {
        // Each launch opens ActivityMain directly, so the splash is skipped. "Later" on launch 8
        // pushes the next prompt to launch 18, ten launches on.
        for (int launch = 1; launch <= 18; launch++) {
            int shown = ShadowDialog.getShownDialogs().size();
            Start.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
            // A launch counts as showing the dialog when the number of shown dialogs grows across
            // it.
            assertEquals("launch " + launch, launch == 8 || launch == 18, ShadowDialog.getShownDialogs().size() > shown);
            if (launch == 8) {
                android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("Enjoying TV Panama?", shadowOf(rate).getTitle().toString());
                rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                idle(10);
            }
        }
    }

    @Test
    public void pushTokenLoggedAtMainAndNewTokenStored() throws Exception {
        startMain();
        // Fetching the token fails under test, and the app logs that under the "MyToken" tag.
        idleUntil(() -> ShadowLog.getLogsForTag("MyToken").stream()
                .anyMatch(log -> log.msg.equals("Fetching FCM registration token failed")));
        // The service is built directly. onNewToken stores the token as fcm_token in the default
        // preferences.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("fcm_token", null));
    }
}
