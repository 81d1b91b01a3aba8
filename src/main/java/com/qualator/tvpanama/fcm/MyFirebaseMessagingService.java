/*
 * Handles Firebase Cloud Messaging token refreshes. Each new token is saved to the default shared
 * preferences under the key fcm_token. It is then passed to sendRegistrationToServer.
 */
package com.qualator.tvpanama.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";
    SharedPreferences preferences;

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        storeRegistrationId(this, s);
        sendRegistrationToServer(s);
    }

    private void storeRegistrationId(Context context, String token) {
        // The preferences are stored in a field and reloaded from the base context on each call.
        // commit writes synchronously before returning.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fcm_token", token);
        editor.commit();
    }

    private void sendRegistrationToServer(String token) {

    }

}
