/*
 * Robolectric tests of the main screen's drawer menu: share, rate and more-apps must start the
 * right intents, while privacy and about must open dialogs with the expected text. Both helpers
 * click a menu item through the activity's shadow. pick returns the next started intent, and
 * dialogText asserts that the latest dialog is showing and returns the text of one of its views.
 */
package com.qualator.tvpanama;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.qualator.tvpanama.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    private static Intent pick(ActivityMain main, int id) {
        shadowOf(main).clickMenuItem(id);
        // Reading the next started intent consumes it, so each pick sees only the intent its own
        // click started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String dialogText(ActivityMain main, int id, int view) {
        shadowOf(main).clickMenuItem(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    @Test
    public void shareRateMoreAppsPrivacyAndAbout() throws Exception {
        ActivityMain main = startMain();
        Intent share = pick(main, R.id.drawer_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\n\nhttps://play.google.com/store/apps/details?id=com.qualator.tvpanama"));
        Intent rate = pick(main, R.id.drawer_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.qualator.tvpanama", rate.getDataString());
        // More apps opens the link stored in the play_more_apps string.
        assertEquals(main.getString(R.string.play_more_apps), pick(main, R.id.drawer_more).getDataString());
        assertTrue(dialogText(main, R.id.drawer_policy, android.R.id.message)
                .contains("This test backend collects no personal data."));
        // The about dialog's version line ends with the app's version name.
        assertTrue(dialogText(main, R.id.drawer_about, R.id.txt_app_version).endsWith(" 1.1.1"));
    }
}
