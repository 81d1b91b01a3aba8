// Stand-in for the Google Mobile Ads SDK ad size: the app only hands one on to an ad view.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
