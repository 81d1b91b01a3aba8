// Stand-in for the AdColony SDK: no ad service behind it. Every banner or interstitial request is
// answered "not filled" on the main looper; nothing is ever shown.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {

    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId) {
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone()));
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone()));
        return true;
    }
}
