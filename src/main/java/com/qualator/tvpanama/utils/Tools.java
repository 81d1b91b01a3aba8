/*
 * Builds the ad request used elsewhere. Each call also registers one test device process-wide in
 * MobileAds before building.
 */
package com.qualator.tvpanama.utils;

import android.app.Activity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.ads.gdpr.LegacyGDPR;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    /**
     * Builds an {@link AdRequest} with the test device and GDPR extras.
     */
    public static AdRequest getAdRequest(Activity activity) {
        List<String> testDeviceIds = new ArrayList<>();
        // Config.TEST_ADMOB_ID must hold a numeric string resource id. A non-numeric value makes
        // parseInt throw out of this method.
        testDeviceIds.add(activity.getString(Integer.parseInt(Config.TEST_ADMOB_ID)));
        // Applies globally to later ad requests, not only to the one built here.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, LegacyGDPR.getBundleAd(activity))
                .build();
    }

}
