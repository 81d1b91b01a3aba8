/*
 * Callback for when ad initialisation has completed.
 */
package com.qualator.tvpanama.ads.util;

public interface OnInitializeAds {
    void initializeCompletedAds();
}
