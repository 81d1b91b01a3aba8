/*
 * Keeps the AdMob consent status in a private preference file. updateLegacyGDPRConsentStatus asks
 * the consent SDK and stores the status's enum name when the update succeeds. getBundleAd later
 * reads that name back into request extras. The two methods meet only through the preference key,
 * so getBundleAd also works before any update has finished.
 */
package com.qualator.tvpanama.ads.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Consent status of the publisher, asked of the consent service and kept in preferences. Ad
 * requests carry it as the AdMob "npa" extra.
 */
public class LegacyGDPR {

    private static final String PREF_NAME = "legacy_gdpr";
    private static final String KEY_STATUS = "consent_status";
    private final Activity activity;

    public LegacyGDPR(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asynchronous: the method returns at once, and the preference is written later from the
     * callback.
     */
    public void updateLegacyGDPRConsentStatus(String publisherId, String privacyPolicyUrl) {
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putString(KEY_STATUS, consentStatus.name()).apply();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                Log.e("LegacyGDPR", "consent status not updated: " + reason);
            }
        });
    }

    /**
     * Non-personalised ads ("npa" = "1") unless the kept status is personalised.
     */
    public static Bundle getBundleAd(Activity activity) {
        Bundle extras = new Bundle();
        // With nothing stored, the empty default fails the PERSONALIZED check below, so "npa" is
        // set.
        String status = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_STATUS, "");
        if (!ConsentStatus.PERSONALIZED.name().equals(status)) {
            extras.putString("npa", "1");
        }
        return extras;
    }
}
