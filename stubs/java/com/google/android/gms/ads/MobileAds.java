// Stand-in for the Google Mobile Ads SDK: no ad service behind it. Initialisation completes with
// no adapters, and every ad load fails as not filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    private MobileAds() {
    }

    /** Reports completion on the main looper, with an empty adapter status map. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(Collections::emptyMap));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
