// Stand-in for the AppLovin MAX banner / MREC view: an empty view. Every load fails as not filled,
// reported to the listener on the main looper; nothing is ever shown.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {

    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        this(adUnitId, context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    /** Drops the listener, so a pending failure is no longer reported. */
    public void destroy() {
        listener = null;
    }
}
