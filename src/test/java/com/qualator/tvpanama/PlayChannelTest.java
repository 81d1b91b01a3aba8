/*
 * Robolectric tests of how a tap on a channel in the category grid chooses its player. Positions 0
 * to 5 hold one channel of each kind, and each opens its player with the extras that player reads.
 * Each tap also records one view for the channel's id on the test server. The second test edits
 * the channel objects held by the adapter before tapping, so the rules can be checked directly:
 * DRM routing needs both a type and a licence, and a referrer sends any type to the EXO player.
 */
package com.qualator.tvpanama;

import android.content.Intent;
import android.widget.GridView;

import com.qualator.tvpanama.activities.*;
import com.qualator.tvpanama.models.Channel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayChannelTest extends AppTest {

    /**
     * Inflates a new cell for the position and clicks its layout, then returns the intent that the
     * click started.
     */
    private Intent play(ActivityMain main, int pos) {
        GridView g = grid(main, 0);
        g.getAdapter().getView(pos, null, g).findViewById(R.id.layout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertPlayer(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void channelOpensThePlayerOfItsTypeAndIsCounted() throws Exception {
        ActivityMain main = startMain();
        Intent i = play(main, 0);
        assertPlayer(ActivityPlayerVLCurl.class, i);
        assertEquals("http://stream.example.com/live/news.m3u8", i.getStringExtra("channel_url"));
        assertEquals("HLS Live", i.getStringExtra("channel_title"));
        assertEquals("TestAgent/1.0", i.getStringExtra("userAgent"));
        assertEquals("type-1", i.getStringExtra("userAgentType"));
        i = play(main, 1);
        assertPlayer(ActivityPlayerWebVideo.class, i);
        assertEquals("http://video.example.com/clip.mp4", i.getStringExtra("videoUrl"));
        assertEquals("MP4 Video", i.getStringExtra("videoTitle"));
        i = play(main, 2);
        assertPlayer(ActivityPlayerWeb.class, i);
        assertEquals("https://www.example.com/live", i.getStringExtra("videoUrl"));
        // Position 3 passes only the video id to its player.
        assertEquals("abcdefghijk", play(main, 3).getStringExtra("id"));
        i = play(main, 4);
        assertPlayer(ActivityPlayerEXO.class, i);
        assertEquals("widevine", i.getStringExtra("drmType"));
        assertEquals("https://license.example.com/widevine", i.getStringExtra("drmLicense"));
        i = play(main, 5);
        assertPlayer(ActivityPlayerEXO.class, i);
        // The referrer string is passed through unchanged as one extra.
        assertEquals("Referer=http://example.com/|Origin=http://example.com/", i.getStringExtra("referrer"));
        assertEquals("type-3", i.getStringExtra("userAgentType"));
        // Views are reported asynchronously, so this waits for channel 6's count to arrive. It
        // then checks that ids 1 to 6 were each counted exactly once.
        idleUntil(() -> server.views("6") == 1);
        for (int id = 1; id <= 6; id++) assertEquals(1, server.views("" + id));
    }

    @Test
    public void drmNeedsTypeAndLicenceAndAReferrerGoesToExoWhateverTheType() throws Exception {
        ActivityMain main = startMain();
        // Position 4 keeps its DRM type but has its licence blanked, and it falls back to the VLC
        // player.
        Channel drmTypeOnly = (Channel) grid(main, 0).getAdapter().getItem(4);
        drmTypeOnly.drm_license = "";
        assertPlayer(ActivityPlayerVLCurl.class, play(main, 4));
        Channel licenceOnly = (Channel) grid(main, 0).getAdapter().getItem(1);
        // A licence without a DRM type leaves position 1 on its web video player.
        licenceOnly.drm_license = "https://license.example.com/widevine";
        assertPlayer(ActivityPlayerWebVideo.class, play(main, 1));
        Channel web = (Channel) grid(main, 0).getAdapter().getItem(2);
        // With both a DRM type and a licence set, even a web channel goes to the EXO player.
        web.drm_type = "widevine";
        web.drm_license = "https://license.example.com/widevine";
        assertPlayer(ActivityPlayerEXO.class, play(main, 2));
        Channel youtube = (Channel) grid(main, 0).getAdapter().getItem(3);
        // A referrer alone moves the YouTube channel to the EXO player.
        youtube.referrer = "Referer=http://example.com/";
        assertPlayer(ActivityPlayerEXO.class, play(main, 3));
    }
}
