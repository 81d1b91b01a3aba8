// Stand-in for the Unity Ads SDK: no ad service behind it. Initialisation completes (posted to the
// main looper); every show fails as not ready, also posted; nothing is ever shown.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
        }
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsShowFailure(
                    placementId, UnityAdsShowError.NOT_READY, "No ad loaded for " + placementId));
        }
    }

    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
    }
}
