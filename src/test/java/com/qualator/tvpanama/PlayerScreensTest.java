/*
 * Robolectric tests of the player screens other than VLC, mostly opened directly from an intent
 * through Start.open. A local HttpServer on a free port answers 404 to every request and keeps the
 * headers of the latest one, so the EXO screen goes offline and its request headers can be
 * checked. The tests cover the web video screen's URL check, banner, zoom toggle, cast and error
 * dialog. They also cover the EXO screen's referrer, user agent and Widevine setup, and the pages
 * that the web and YouTube channels from the main grid load.
 */
package com.qualator.tvpanama;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdView;
import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.activities.ActivityPlayerEXO;
import com.qualator.tvpanama.activities.ActivityPlayerWeb;
import com.qualator.tvpanama.activities.ActivityPlayerWebVideo;
import com.qualator.tvpanama.activities.ActivityPlayerYoutube;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import pl.droidsonroids.casty.CastReceiver;
import start.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerScreensTest extends AppTest {

    private HttpServer http;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile Headers headers;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the port back from the bound
        // address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            headers = x.getRequestHeaders();
            // A length of -1 sends the 404 with no body.
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        http.start();
    }

    @After
    public void unserve() {
        http.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /**
     * Extras come as name and value pairs; an odd count makes the last name read past the end of
     * the array.
     */
    private static Activity open(Class<?> type, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Start.open(intent);
    }

    /**
     * Clicks the cast button's action view in the given toolbar.
     */
    private static void cast(Activity a, int toolbar) {
        ((Toolbar) a.findViewById(toolbar)).getMenu().findItem(R.id.casty_media_route_menu_item).getActionView().performClick();
    }

    /**
     * Taps the grid position, follows the main screen to the started player of the given type, and
     * returns the URL its WebView loaded last.
     */
    private static String webUrl(ActivityMain main, int position, Class<? extends Activity> type) throws Exception {
        grid(main, 0).getAdapter().getView(position, null, grid(main, 0)).findViewById(R.id.layout).performClick();
        return shadowOf((WebView) follow(main, type).findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void webVideoPlaysHttpUrlsWithBannerZoomCastAndErrorDialog() throws Exception {
        // An rtsp URL is refused, and the screen finishes at once.
        assertTrue(open(ActivityPlayerWebVideo.class, "videoUrl", "rtsp://127.0.0.1/clip").isFinishing());
        // Turned on after the refused screen, so it applies to the screen opened next.
        Config.ENABLE_ADMOB_BANNER_ADS = "1";
        String clip = url("/clip.mp4");
        Activity a = open(ActivityPlayerWebVideo.class, "videoUrl", clip, "videoTitle", "Clip");
        assertFalse(a.isFinishing());
        VideoView video = a.findViewById(R.id.videoView);
        assertEquals(clip, shadowOf(video).getVideoURIString());
        FrameLayout banner = a.findViewById(R.id.admob_banner_view_container);
        // Waits until the banner container holds one child and is hidden.
        idleUntil(() -> banner.getChildCount() == 1 && banner.getVisibility() == View.GONE);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The fullscreen item toggles: the first press scales the video to 1.5, and the second
        // returns it to 1.0.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_fullscreen));
        assertEquals(1.5f, video.getScaleX(), 0);
        assertEquals(1.5f, video.getScaleY(), 0);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_fullscreen));
        assertEquals(1.0f, video.getScaleX(), 0);

        cast(a, R.id.my_toolbar2);
        // Casting hands the playing clip's URL to the receiver.
        assertEquals(clip, CastReceiver.getMediaInfo().getContentId());

        // Calls the video's error listener directly, so the offline dialog appears without a real
        // playback error.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.source_offline), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work so that the finish caused by the dialog button takes
        // effect.
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exoScreenSendsReferrerAndAgentShowsOfflineAndHomeLeaves() throws Exception {
        Activity a = open(ActivityPlayerEXO.class, "channel_url", url("/ref.m3u8"), "channel_title", "News",
                "userAgentType", "type-2", "userAgent", "UA/2", "referrer", "Referer=http://r.test/||Origin=http://o.test/|junk");
        TextView status = a.findViewById(R.id.text_status);
        // The server's 404 makes the status text visible, so the test waits for that before
        // reading the recorded headers.
        idleUntil(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.source_offline), status.getText().toString());
        // The referrer is split on "|" into name=value headers: the empty part between "||" is
        // skipped, and "junk" has no "=", so it is not sent.
        assertEquals("http://r.test/", headers.getFirst("Referer"));
        assertEquals("http://o.test/", headers.getFirst("Origin"));
        assertFalse(headers.containsKey("junk"));
        // User agent type-2 appends " (Linux;Android <release>) ExoPlayerLib/2.15.1" to the given
        // agent.
        assertEquals("UA/2 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.15.1", headers.getFirst("User-Agent"));
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }

    @Test
    public void exoScreenPutsTheWidevineLicenceIntoTheMediaItem() throws Exception {
        Activity a = open(ActivityPlayerEXO.class, "channel_url", url("/drm.mpd"), "channel_title", "DRM",
                "drmType", "widevine", "drmLicense", url("/licence"));
        // Reads the DRM setup from the player's current media item, so nothing has to be
        // decrypted.
        MediaItem item = ((StyledPlayerView) a.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem();
        assertEquals(C.WIDEVINE_UUID, item.localConfiguration.drmConfiguration.scheme);
        assertEquals(Uri.parse(url("/licence")), item.localConfiguration.drmConfiguration.licenseUri);
    }

    @Test
    public void webChannelLoadsItsPageInTheWebView() throws Exception {
        assertEquals("https://www.example.com/live", webUrl(startMain(), 2, ActivityPlayerWeb.class));
    }

    @Test
    public void youtubeChannelLoadsItsEmbedPage() throws Exception {
        // The video id is placed into YouTube's embed URL with autoplay=1.
        assertEquals("https://www.youtube.com/embed/abcdefghijk?autoplay=1", webUrl(startMain(), 3, ActivityPlayerYoutube.class));
    }
}
