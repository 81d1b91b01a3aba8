package com.qualator.tvpanama.ads.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.qualator.tvpanama.ads.gdpr.LegacyGDPR;

public class Tools {

    /**
     * With legacyGDPR the consent extras go with the request as AdMob network extras.
     */
    public static AdRequest getAdRequest(Activity activity, boolean legacyGDPR) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (legacyGDPR) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, LegacyGDPR.getBundleAd(activity));
        }
        return builder.build();
    }

    /**
     * An adaptive banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
