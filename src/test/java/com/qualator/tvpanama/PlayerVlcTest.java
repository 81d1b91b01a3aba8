/*
 * Robolectric tests of the VLC player screen against a local HttpServer whose response depends on
 * the request path. /wait holds the request until the gate semaphore is released, and /vod returns
 * a finished HLS playlist. /off answers with the status in code, while any other path returns 200
 * and "live". The server also keeps the latest User-Agent and counts every request. The tests
 * cover the preparing spinner, live mode, the pause ad and the volume key, on-demand seeking, the
 * retry countdown and its limit, scale modes, rotate and back, casting, and user agent types.
 */
package com.qualator.tvpanama;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.util.Util;
import com.qualator.tvpanama.activities.ActivityPlayerVLCurl;
import com.sun.net.httpserver.HttpServer;
import com.vlc.vlcwrapper.VLCVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.casty.CastReceiver;
import start.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.videolan.libvlc.MediaPlayer.ScaleType.*;

public class PlayerVlcTest extends AppTest {

    private HttpServer http;
    /**
     * Written by the server thread and read by the test thread, hence volatile, as is code.
     */
    private volatile String agent;
    private volatile int code = 404;
    /**
     * Counts every request; the retry tests use it to count the first attempt plus its retries.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Starts with no permits, so each /wait request blocks until the test releases one.
     */
    private final Semaphore gate = new Semaphore(0);

    @Before
    public void serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            agent = x.getRequestHeaders().getFirst("User-Agent");
            hits.incrementAndGet();
            if (p.equals("/wait")) gate.acquireUninterruptibly();
            // Two segments of 30 s make a 60 s playlist, which the screen shows as "01:00".
            byte[] b = (p.equals("/vod") ? "#EXTM3U\n#EXTINF:30,\na.ts\n#EXTINF:30,\nb.ts\n#EXT-X-ENDLIST\n" : "live").getBytes();
            // Only /off uses the adjustable status; every other path answers 200.
            x.sendResponseHeaders(p.equals("/off") ? code : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        http.start();
    }

    @After
    public void unserve() {
        // Releases nine permits so that any request still held on /wait can finish before the
        // server stops.
        gate.release(9);
        http.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The player as ActivityMain.goNext opens it. */
    private ActivityPlayerVLCurl open(String path, String type, String userAgent) throws Exception {
        // A null type or agent is passed on as a missing extra, and the player uses its default
        // agent.
        return (ActivityPlayerVLCurl) Start.open(new Intent(RuntimeEnvironment.getApplication(), ActivityPlayerVLCurl.class)
                .putExtra("channel_url", url(path)).putExtra("channel_title", "News").putExtra("channel_img", "")
                .putExtra("userAgentType", type).putExtra("userAgent", userAgent));
    }

    /**
     * Returns once the status overlay is hidden, meaning the stream has prepared.
     */
    private ActivityPlayerVLCurl openPlaying(String path) throws Exception {
        ActivityPlayerVLCurl a = open(path, null, null);
        idleUntil(() -> !shown(a, R.id.layout_status));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns the drawable resource shown on the play/pause button.
     */
    private static int image(Activity a) {
        return shadowOf(((ImageButton) a.findViewById(R.id.exo_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveStreamPreparesThenPlaysLiveAndPausesWithTheMediumAd() throws Exception {
        ActivityPlayerVLCurl a = open("/wait", null, null);
        // While /wait is held, the status layout shows the spinner and hides its text.
        assertTrue(shown(a, R.id.layout_status) && shown(a, R.id.layout_spin) && !shown(a, R.id.layout_text));
        gate.release(9);
        idleUntil(() -> !shown(a, R.id.layout_status));
        // A live stream shows the live title in place of a position and disables fast forward and
        // the progress bar.
        assertEquals(a.getString(R.string.title_live), text(a, R.id.exo_position));
        assertFalse(a.findViewById(R.id.exo_fast_forward).isEnabled());
        assertFalse(a.findViewById(R.id.exo_progress).isEnabled());
        VLCVideoView video = a.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());

        // Pausing the activity stops playback and shows the medium ad, and resuming hides the ad
        // and plays again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        assertFalse(video.isPlaying());
        assertTrue(shown(a, R.id.layout_medium_ads));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertFalse(shown(a, R.id.layout_medium_ads));
        idleUntil(video::isPlaying);

        AudioManager audio = a.getSystemService(AudioManager.class);
        // If the volume was v, it is now v + 2, and one key press must give v + 3. The key handler
        // therefore reads the current volume and does not keep its own copy.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 2;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); // by another app, after the overlay was made
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(a.findViewById(R.id.tv_gesture).isShown());
        assertEquals("Volume: " + (volume + 1), text(a, R.id.tv_gesture));
        // The gesture label hides itself within half a second.
        idle(500);
        assertFalse(a.findViewById(R.id.tv_gesture).isShown());
    }

    @Test
    public void onDemandPlaylistShowsDurationAndSeeksTenSecondsClampedThenLeavesAtTheEnd() throws Exception {
        ActivityPlayerVLCurl a = openPlaying("/vod");
        VLCVideoView video = a.findViewById(R.id.video_view);
        idleUntil(() -> text(a, R.id.exo_duration).equals("01:00"));
        assertTrue(a.findViewById(R.id.exo_fast_forward).isEnabled());
        long at = video.getCurrentPosition();
        click(a, R.id.exo_fast_forward);
        // Fast forward moves the position 10000 ms ahead.
        assertEquals(at + 10000, video.getCurrentPosition());
        click(a, R.id.exo_rewind);
        click(a, R.id.exo_rewind);
        // Two 10 s rewinds from under 20 s would go below zero, so the position is clamped to 1
        // ms.
        assertEquals(1, video.getCurrentPosition());
        idle(1000);
        assertEquals("00:01", text(a, R.id.exo_position));
        // Seven 10 s steps from about 1 s pass 60 s, so the position stops at the 60000 ms
        // duration.
        for (int i = 0; i < 7; i++) click(a, R.id.exo_fast_forward);
        assertEquals(60000, video.getCurrentPosition());
        // Reaching the end finishes the screen only once queued work runs, not inside the click.
        assertFalse(a.isFinishing());
        idle(10);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineSourceRetriesEveryFiveSecondsThreeTimesThenLeaves() throws Exception {
        ActivityPlayerVLCurl a = open("/off", null, null);
        // When the request fails, the status layout hides the spinner and shows the offline text.
        idleUntil(() -> shown(a, R.id.layout_text));
        assertFalse(shown(a, R.id.layout_spin));
        assertEquals(a.getString(R.string.source_offline), text(a, R.id.text_status));
        // From now on, /off answers 200, so the next retry succeeds.
        code = 200;
        List<String> texts = new ArrayList<>();
        // Collects each distinct retry text in order until the status overlay hides.
        idleUntil(() -> {
            String t = text(a, R.id.text_retry);
            if (!texts.contains(t)) texts.add(t);
            return !shown(a, R.id.layout_status);
        });
        // One five-second cycle: the first retry text, a countdown from 4 s to 1 s, then the
        // retry-now text.
        assertEquals(Arrays.asList(a.getString(R.string.text_auto_retry), "Retrying in 4 s", "Retrying in 3 s",
                "Retrying in 2 s", "Retrying in 1 s", a.getString(R.string.text_auto_retry_now)), texts);

        // A successful prepare starts the count again: the play button stops and restarts the stream.
        code = 404;
        // Counting starts again from zero for the failing run that follows.
        hits.set(0);
        // The first press stops the stream and shows the medium ad, and the second press starts it
        // again, which fails with 404.
        click(a, R.id.exo_play_pause);
        assertTrue(shown(a, R.id.layout_medium_ads));
        click(a, R.id.exo_play_pause);
        assertFalse(shown(a, R.id.layout_medium_ads));
        idleUntil(a::isFinishing);
        // Four requests are one attempt plus three retries; there would be fewer if the earlier
        // failures still counted.
        assertEquals(4, hits.get());
    }

    @Test // in landscape too, the retry limit leaves
    public void retryLimitLeavesInLandscape() throws Exception {
        ActivityPlayerVLCurl a = open("/off", null, null);
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The screen is rotated to landscape while the first request fails.
        a.onConfigurationChanged(land);
        idleUntil(a::isFinishing);
        assertEquals(4, hits.get());
    }

    @Test
    public void scaleButtonCyclesSixModesAndRotateMakesBackRotate() throws Exception {
        ActivityPlayerVLCurl a = open("/live", null, null);
        VLCVideoView video = a.findViewById(R.id.video_view);
        // Six modes in cycle order, with best fit again at the seventh click to show that the
        // cycle wraps.
        Object[][] modes = {{SURFACE_BEST_FIT, R.string.surface_best_fit}, {SURFACE_FILL, R.string.surface_fit_fill},
                {SURFACE_FIT_SCREEN, R.string.surface_fit_screen}, {SURFACE_ORIGINAL, R.string.surface_fit_original},
                {SURFACE_4_3, R.string.surface_fit_4_3}, {SURFACE_16_9, R.string.surface_fit_16_9}, {SURFACE_BEST_FIT, R.string.surface_best_fit}};
        for (Object[] mode : modes) {
            click(a, R.id.exo_scale_icon);
            assertEquals(mode[0], video.getScaleType());
            assertEquals(a.getString((Integer) mode[1]), text(a, R.id.centerTextView));
            assertTrue(shown(a, R.id.centerTextView));
        }
        // The mode label hides within 1.5 s of the last click.
        idle(1500);
        assertFalse(shown(a, R.id.centerTextView));

        click(a, R.id.exo_rotate);
        // Rotate asks for landscape; the configuration change is then applied by hand, as
        // Robolectric does not apply it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        a.onConfigurationChanged(land);
        // Back in landscape returns to portrait and keeps the screen open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // After 3 s the orientation goes back to following the sensor.
        idle(3000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
    }

    @Test
    public void castButtonHandsTheChannelToTheReceiverAndPlayFollowsIt() throws Exception {
        ActivityPlayerVLCurl a = openPlaying("/live");
        VLCVideoView video = a.findViewById(R.id.video_view);
        ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.casty_media_route_menu_item).getActionView().performClick();
        // Casting hands the stream URL to the receiver and stops local playback. The time layout
        // is hidden, and the button shows pause while the receiver plays.
        assertEquals(url("/live"), CastReceiver.getMediaInfo().getContentId());
        assertFalse(video.isPlaying());
        assertFalse(shown(a, R.id.layout_time));
        assertEquals(R.drawable.exo_icon_pause, image(a));
        // While casting, the play/pause button pauses and resumes the receiver and swaps its icon.
        click(a, R.id.exo_play_pause);
        assertFalse(CastReceiver.isPlaying());
        assertEquals(R.drawable.exo_icon_play, image(a));
        click(a, R.id.exo_play_pause);
        assertTrue(CastReceiver.isPlaying());
        assertEquals(R.drawable.exo_icon_pause, image(a));
    }

    @Test
    public void userAgentTypesReachTheStreamServer() throws Exception {
        // Type-1 sends the agent as given, and type-2 and type-3 add ExoPlayer suffixes. With no
        // type, ExoPlayer's default agent built from "TVPanama" is sent.
        String[][] cases = {{"type-1", "UA/1"},
                {"type-2", "UA/1 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.15.1"},
                {"type-3", "UA/1 ExoPlayerLib/2.15.1"},
                {null, Util.getUserAgent(RuntimeEnvironment.getApplication(), "TVPanama")}};
        for (String[] c : cases) {
            // Cleared so that the wait matches this case's request and not an earlier one.
            agent = null;
            open("/live", c[0], "UA/1");
            idleUntil(() -> agent != null);
            assertEquals(c[1], agent);
        }
    }
}
