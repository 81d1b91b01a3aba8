/*
 * Callback for when an interstitial ad has closed.
 */
package com.qualator.tvpanama.ads.util;

public interface OnInterstitialAds {
    void interstitialCloseAds();
}
