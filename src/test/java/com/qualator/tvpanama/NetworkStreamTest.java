/*
 * Robolectric tests of the network stream dialog in the drawer. The URL field is pre-filled from
 * the "URL" preference, and an empty field is refused with a toast while the dialog stays open. A
 * filled field closes the dialog, starts the VLC player with the URL and a title, and stores the
 * URL back. The second test checks that playing works before the ad networks have reported ready.
 */
package com.qualator.tvpanama;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.activities.ActivityPlayerVLCurl;
import com.qualator.tvpanama.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NetworkStreamTest extends AppTest {

    @Test
    public void dialogPrefillsTheLastUrlRejectsAnEmptyOneAndPlaysAUrl() throws Exception {
        ActivityMain main = startMain();
        // Set before the dialog opens, because the dialog reads the preference when it is built.
        PreferenceHelper.setValue(main, "URL", "http://127.0.0.1:8/last.m3u8");
        shadowOf(main).clickMenuItem(R.id.drawer_stream);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.ett_text);
        assertEquals("http://127.0.0.1:8/last.m3u8", url.getText().toString());
        // Clearing the field and then pressing play exercises the empty-input path.
        dialog.findViewById(R.id.btn_clear).performClick();
        dialog.findViewById(R.id.btn_play).performClick();
        assertEquals(main.getString(R.string.network_stream_enter), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Nothing is started while the field is empty.
        assertNull(shadowOf(main).getNextStartedActivity());
        url.setText("http://127.0.0.1:8/tv/news.m3u8?token=1");
        dialog.findViewById(R.id.btn_play).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPlayerVLCurl.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8/tv/news.m3u8?token=1", intent.getStringExtra("channel_url"));
        // The title is the last path segment without the query: "news.m3u8" from
        // ".../tv/news.m3u8?token=1".
        assertEquals("news.m3u8", intent.getStringExtra("channel_title"));
        assertEquals("http://127.0.0.1:8/tv/news.m3u8?token=1", PreferenceHelper.getValue(main, "URL", ""));
    }

    @Test // a URL given before the ad networks report ready still plays
    public void urlGivenBeforeTheAdsAreReadyPlays() throws Exception {
        Config.ENABLE_ADMOB_BANNER_ADS = "1"; // AdMob reports ready on the main looper, not yet run
        // Built with Robolectric's controller directly, so work queued on the main looper during
        // start-up has not been run yet.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).create().start().resume().get();
        shadowOf(main).clickMenuItem(R.id.drawer_stream);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ett_text)).setText("http://127.0.0.1:8/tv/news.m3u8");
        dialog.findViewById(R.id.btn_play).performClick();
        assertEquals(ActivityPlayerVLCurl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
