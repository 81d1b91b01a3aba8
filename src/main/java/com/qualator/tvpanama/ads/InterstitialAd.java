/*
 * Loads and shows full-screen interstitial ads through one of four ad SDKs (AdMob, Unity Ads,
 * AdColony, AppLovin MAX), picked by the adNetwork string. Callers configure a Builder with
 * setters, call build() to start loading, then call show() at each opportunity. show() displays an
 * ad only on every interval-th call, using the counter field that persists between calls. Skipped,
 * failed and finished displays are reported through OnInterstitialAds.interstitialCloseAds(), so
 * the caller resumes its flow in one place. In after-splash mode an ad is displayed as soon as it
 * loads and is not reloaded; otherwise AdMob, AdColony and AppLovin ads are cached and
 * re-requested after each close.
 */
package com.qualator.tvpanama.ads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.qualator.tvpanama.ads.util.OnInterstitialAds;
import com.qualator.tvpanama.ads.util.Tools;

import java.util.concurrent.TimeUnit;

/**
 * Has no state of its own and only encloses the Builder.
 */
public class InterstitialAd {
    /**
     * Holds both the configuration and the live ad objects, so build() and every later show() must
     * go through the same instance; a new Builder starts with no cached ad and counter at 1.
     */
    public static class Builder {

        private final Activity activity;
        private com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitialAd;
        private MaxInterstitialAd maxInterstitialAd;
        private AdColonyInterstitial adColonyInterstitial;
        /**
         * Position of the current show() call within the cycle, starting at 1. An ad is shown when
         * it equals interval and is then reset to 1. With interval 3: the first call moves 1 to 2
         * and skips, the second moves 2 to 3 and skips, and the third finds 3, shows and resets,
         * so every third call shows.
         */
        private int counter = 1;
        /**
         * Ads run only when this is exactly "1"; the empty default disables both loading and
         * showing.
         */
        private String adStatus = "";
        /**
         * Chosen by exact lowercase match against "admob", "unity", "adcolony" or "applovin"; any
         * other value loads nothing, and show() then returns without calling the close listener.
         */
        private String adNetwork = "";
        private String adMobInterstitialId = "";
        private String unityInterstitialId = "";
        private String appLovinInterstitialId = "";
        private String mopubInterstitialId = "";
        private String adColonyInterstitialId = "";
        /**
         * Consecutive AppLovin load failures, used to stretch the retry delay; set back to 0 after
         * a successful load.
         */
        private int retryAttempt;
        private OnInterstitialAds onInterstitialAds;
        /**
         * 0 disables ads just as a non-"1" adStatus does; any other value leaves them enabled.
         */
        private int placementStatus = 1;
        /**
         * Must be at least 1. counter starts at 1 and only grows, so with 0 or a negative value it
         * never equals interval and no ad is ever shown.
         */
        private int interval = 3;
        private boolean legacyGDPR = false;
        /**
         * When true, the loaded ad is shown at once from the load callback and is not reloaded
         * after it closes.
         */
        private boolean isInterstitialAdsAfterSplash = false;
        private static final String TAG = "AdNetwork";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Starts loading immediately, so all setters must run before build(); values set
         * afterwards only affect later loads and shows.
         */
        public Builder build() {
            loadInterstitialAd();
            return this;
        }

        public void show() {
            showInterstitialAd();
        }

        public Builder setAdStatus(String adStatus) {
            this.adStatus = adStatus;
            return this;
        }

        public Builder setAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder setAdMobInterstitialId(String adMobInterstitialId) {
            this.adMobInterstitialId = adMobInterstitialId;
            return this;
        }

        public Builder setAdColonyInterstitialId(String adColonyInterstitialId) {
            this.adColonyInterstitialId = adColonyInterstitialId;
            return this;
        }

        public Builder setUnityInterstitialId(String unityInterstitialId) {
            this.unityInterstitialId = unityInterstitialId;
            return this;
        }

        public Builder setAppLovinInterstitialId(String appLovinInterstitialId) {
            this.appLovinInterstitialId = appLovinInterstitialId;
            return this;
        }

        public Builder setPlacementStatus(int placementStatus) {
            this.placementStatus = placementStatus;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder setLegacyGDPR(boolean legacyGDPR) {
            this.legacyGDPR = legacyGDPR;
            return this;
        }

        public Builder setInterstitialAdsAfterSplash(boolean interstitialAdsAfterSplash) {
            isInterstitialAdsAfterSplash = interstitialAdsAfterSplash;
            return this;
        }

        public Builder setOnCloseAdListener(OnInterstitialAds onInterstitialAds) {
            this.onInterstitialAds = onInterstitialAds;
            return this;
        }

        /**
         * Single notification point for every outcome, whether the ad was closed, skipped or
         * failed. It does nothing when no listener has been set.
         */
        private void closeInterstitialAd() {
            if (onInterstitialAds != null) {
                onInterstitialAds.interstitialCloseAds();
            }
        }

        public void loadInterstitialAd() {
            // Loading uses the same two switches as showInterstitialAd, so with ads disabled
            // nothing is requested and no callback fires.
            if(!adStatus.equals("1") || placementStatus == 0){
                return;
            }
            switch (adNetwork) {
                case "admob":
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adMobInterstitialId, Tools.getAdRequest(activity,legacyGDPR), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            // Caches the ad so a later showInterstitialAd call can display it.
                            adMobInterstitialAd = interstitialAd;
                            if (isInterstitialAdsAfterSplash) {
                                adMobInterstitialAd.show(activity);
                            }
                            adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // In after-splash mode the ad is one-shot, so only the caller
                                    // is notified. Otherwise a fresh ad is requested so the next
                                    // due show() has one ready.
                                    if (isInterstitialAdsAfterSplash)
                                        closeInterstitialAd();
                                    else {
                                        closeInterstitialAd();
                                        loadInterstitialAd();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d(TAG, "The ad failed to show.");
                                    // A display failure still notifies the caller, so its flow is
                                    // not left waiting for a close.
                                    closeInterstitialAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Drops the reference once the ad is on screen, so show()
                                    // cannot reuse a consumed ad. Until the reload after dismissal
                                    // finishes, show() sees null and just closes.
                                    adMobInterstitialAd = null;
                                    Log.d(TAG, "The ad was shown.");
                                }
                            });
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i(TAG, adError.getMessage());
                            adMobInterstitialAd = null;
                            Log.d(TAG, "Failed load AdMob Interstitial Ad");
                            // A failed load also notifies the listener, so an after-splash caller
                            // waiting for the ad can move on.
                            closeInterstitialAd();
                        }
                    });
                    break;
                case "unity":
                    // Unity shows by placement id with no load step here. Outside after-splash
                    // mode this case does nothing, and the Unity show happens in
                    // showInterstitialAd.
                    if (isInterstitialAdsAfterSplash) {
                        UnityAds.show(activity, unityInterstitialId, new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                                closeInterstitialAd();
                            }

                            @Override
                            public void onUnityAdsShowStart(String placementId) {

                            }

                            @Override
                            public void onUnityAdsShowClick(String placementId) {

                            }

                            @Override
                            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                // Completion, whether skipped or watched, is treated like a close.
                                closeInterstitialAd();
                            }
                        });
                    }
                    break;
                case "adcolony":
                    onLoadAdColonyAds();
                    break;
                case "applovin":
                    onLoadAppLovin();
                    break;
            }
        }

        private void onLoadAppLovin() {
            // Without a unit id nothing can load, so the caller is notified at once instead of
            // waiting.
            if (appLovinInterstitialId == null || TextUtils.isEmpty(appLovinInterstitialId)) {
                closeInterstitialAd();
                return;
            }

            // Each call builds a new MaxInterstitialAd. The listener below and the retry timer
            // keep reloading this same instance.
            maxInterstitialAd = new MaxInterstitialAd(appLovinInterstitialId, activity);
            maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    retryAttempt = 0;
                    if (isInterstitialAdsAfterSplash) {
                        maxInterstitialAd.showAd();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                    Log.e(TAG, "====>onAdLoadFailed failed to load AppLovin Interstitial=" + errorCode.getMessage());
                    if (!isInterstitialAdsAfterSplash) {
                        retryAttempt++;
                        // Exponential backoff capped at 2^6 seconds: the first failure waits 2 s,
                        // the second 4 s, the third 8 s, and the sixth and later failures wait 64
                        // s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                        // new Handler() uses the calling thread's Looper, so the retry runs there
                        // after the delay.
                        new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
                    }
                    // Each failed load also notifies the caller, including in after-splash mode
                    // where no retry is scheduled.
                    closeInterstitialAd();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // Preloads the next ad before notifying, except in one-shot after-splash mode.
                    if (!isInterstitialAdsAfterSplash)
                        maxInterstitialAd.loadAd();
                    closeInterstitialAd();
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e(TAG, "====>onAdDisplayFailed=" + error.getMessage());
                    if (!isInterstitialAdsAfterSplash)
                        maxInterstitialAd.loadAd();

                    closeInterstitialAd();
                }
            });
            // Starts the first request; all later loads are triggered by the listener above.
            maxInterstitialAd.loadAd();
        }

        private void onLoadAdColonyAds() {
            // Same guard as the AppLovin path: with no zone id the caller is notified and nothing
            // is requested.
            if (adColonyInterstitialId == null || TextUtils.isEmpty(adColonyInterstitialId)) {
                closeInterstitialAd();
                return;
            }

            AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    Log.e("DCM", "=========>onRequestFilled=" + isInterstitialAdsAfterSplash);
                    try {
                        // In after-splash mode the filled ad is shown immediately. Otherwise it is
                        // kept for checkShowAdColony().
                        if (isInterstitialAdsAfterSplash) {
                            Log.e("DCM", "=========>show Ads");
                            ad.show();
                        } else
                            adColonyInterstitial = ad;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * {@link AdColonyInterstitialListener} invoked when the ad is closed.
                 *
                 * @param ad {@link AdColonyInterstitial} object
                 */
                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // Notifies the caller and then reloads through loadInterstitialAd, which
                    // requests a new AdColony ad for the next show.
                    super.onClosed(ad);
                    closeInterstitialAd();
                    if (!isInterstitialAdsAfterSplash) {
                        loadInterstitialAd();
                    }
                }

                /**
                 * {@link AdColonyInterstitialListener} invoked when the ad is about to expire.
                 *
                 * @param ad {@link AdColonyInterstitial} object
                 */
                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    super.onExpiring(ad);
                    // Expiry is reported to the caller as a close; no new request is made here.
                    closeInterstitialAd();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    // No fill counts as an outcome too, so the caller is notified.
                    closeInterstitialAd();
                }
            };

            AdColony.requestInterstitial(adColonyInterstitialId, listener);
        }

        /**
         * With ads disabled the caller is notified immediately, so a caller that waits for the
         * close callback still continues.
         */
        public void showInterstitialAd() {
            if (!adStatus.equals("1") || placementStatus == 0) {
                closeInterstitialAd();
                return;
            }

            switch (adNetwork) {
                case "admob":
                    // When no AdMob ad is cached, counter is not advanced, so a missing ad does
                    // not use up a slot in the cycle.
                    if (adMobInterstitialAd != null) {
                        if(counter == interval) {
                            adMobInterstitialAd.show(activity);
                            counter = 1;
                        } else {
                            counter++;
                            closeInterstitialAd();
                        }
                    } else {
                        closeInterstitialAd();
                    }
                    Log.d(TAG, "admob show");
                    break;
                case "unity":
                    // Unity has no cached ad to check: on the due call it shows directly, and its
                    // listener reports failure or completion.
                    if (counter == interval) {
                        UnityAds.show(activity, unityInterstitialId, new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                                closeInterstitialAd();
                            }

                            @Override
                            public void onUnityAdsShowStart(String placementId) {

                            }

                            @Override
                            public void onUnityAdsShowClick(String placementId) {

                            }

                            @Override
                            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                closeInterstitialAd();
                            }
                        });
                        // Reset happens when the show is requested, whatever the outcome reported
                        // later.
                        counter = 1;
                    } else {
                        counter++;
                        closeInterstitialAd();
                    }
                    break;
                case "adcolony":
                    checkShowAdColony();
                    break;
                case "applovin":
                    checkShowAppLovin();
                    break;
            }
        }

        private void checkShowAppLovin() {
            if (counter == interval) {
                counter = 1;
                // counter is reset before the readiness check, so a due call with an unready ad
                // still starts a new cycle. With interval 3, the next attempt is three calls
                // later.
                if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                    maxInterstitialAd.showAd();
                } else {
                    closeInterstitialAd();
                }
            } else {
                counter++;
                closeInterstitialAd();
            }
        }

        private void checkShowAdColony() {
            if (counter == interval) {
                counter = 1;
                // Holds the ad cached by onRequestFilled outside after-splash mode; it is null
                // until a fill arrives.
                if (adColonyInterstitial != null) {
                    adColonyInterstitial.show();
                } else {
                    closeInterstitialAd();
                }
            } else {
                counter++;
                closeInterstitialAd();
            }
        }

        public void onDestroy() {

        }
    }
}
