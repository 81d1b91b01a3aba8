/*
 * Tests casting from the main screen. connected() clicks the toolbar's cast button so that
 * CastReceiver reports a session. cast() then clicks a grid item and returns what the receiver
 * got. Positions refer to items in the first tab's grid.
 */
package com.qualator.tvpanama;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.models.Channel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.casty.CastReceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CastChannelTest extends AppTest {

    private ActivityMain connected() throws Exception {
        ActivityMain main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicking the route button's action view connects the receiver, as the assertion after it
        // checks.
        toolbar.getMenu().findItem(R.id.casty_media_route_menu_item).getActionView().performClick();
        assertTrue(CastReceiver.isConnected());
        return main;
    }

    private static MediaInfo cast(ActivityMain main, int pos) {
        GridView g = grid(main, 0);
        g.getAdapter().getView(pos, null, g).findViewById(R.id.layout).performClick();
        // While connected, a click must send the channel to the receiver instead of starting a
        // player.
        assertNull(shadowOf(main).getNextStartedActivity());
        return CastReceiver.getMediaInfo();
    }

    @Test
    public void urlAndVideoWebChannelsAndStreamsGoToTheReceiverOthersGiveAMessage() throws Exception {
        ActivityMain main = connected();
        MediaInfo media = cast(main, 1);
        assertEquals("http://video.example.com/clip.mp4", media.getContentId());
        assertEquals("MP4 Video", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        media = cast(main, 4);
        assertEquals("https://drm.example.com/stream/manifest.mpd", media.getContentId());
        assertEquals("https://license.example.com/widevine", media.getCustomData().getString("licenseURL"));
        // The item at position 3 is not cast: the receiver keeps the previous media object, and a
        // toast shows the cast_youtube message.
        assertSame(media, cast(main, 3));
        assertEquals(main.getString(R.string.cast_youtube), ShadowToast.getTextOfLatestToast());
        ((Channel) grid(main, 0).getAdapter().getItem(3)).channel_type = null;
        ShadowToast.reset();
        assertSame(media, cast(main, 3));
        assertEquals(main.getString(R.string.cast_youtube), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.drawer_stream);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ett_text)).setText("http://127.0.0.1:8/tv/live.m3u8");
        dialog.findViewById(R.id.btn_play).performClick();
        // A typed stream also goes to the receiver, titled with the last path segment of its URL.
        assertNull(shadowOf(main).getNextStartedActivity());
        media = CastReceiver.getMediaInfo();
        assertEquals("http://127.0.0.1:8/tv/live.m3u8", media.getContentId());
        assertEquals("live.m3u8", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Test
    public void referrerIsSplitIntoCustomData() throws Exception {
        ActivityMain main = connected();
        ((Channel) grid(main, 0).getAdapter().getItem(5)).referrer = "Referer=http://r.test/||junk|Origin=http://o.test/";
        JSONObject data = cast(main, 5).getCustomData();
        assertEquals(2, data.length());
        assertEquals("http://r.test/", data.getString("Referer"));
        assertEquals("http://o.test/", data.getString("Origin"));
    }
}
