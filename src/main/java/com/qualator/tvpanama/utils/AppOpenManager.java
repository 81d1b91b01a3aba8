/*
 * Loads and shows one app-open ad for an Activity, with a time-out so the caller is never left
 * waiting. fetchAd starts the load and posts a time-out to the shared Handler. A successful load
 * cancels the time-out and hands the ad to showAdIfAvailable. That method runs the AppOpenCallback
 * once the ad is dismissed or fails to show. A load failure or the time-out runs the callback at
 * once, so in each path the caller's continuation is driven by the AppOpenCallback.
 */
package com.qualator.tvpanama.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Wrapper for an Open Ad.
 */
public class AppOpenManager {

    /**
     * Ten seconds (10 × 1000 ms) after the load request, the time-out runs the callback unless a
     * load result has cancelled it first.
     */
    private static final long OPEN_ADS_TIMEOUT = 10 * 1000;
    private final Activity myActivity;
    /**
     * Shared by the time-out and every callback. Each of them calls
     * removeCallbacksAndMessages(null), which drops every pending message on this handler, not
     * just the time-out.
     */
    private final Handler mHandler;
    private AppOpenAd appOpenAd = null;
    /**
     * Set when the time-out runs and never cleared. After that, this instance ignores late load
     * results, and every later fetchAd returns at once.
     */
    private boolean isTimeOut;

    public AppOpenManager(Activity activity, Handler handler) {
        this.myActivity = activity;
        this.mHandler = handler;
    }

    /**
     * Returns without loading when an ad is already held or the time-out has passed. Otherwise it
     * starts the load and arms the time-out, and whichever comes first ends the wait: a load
     * result cancels the time-out, and the time-out makes later load results return early.
     */
    public void fetchAd(final String adOpenId, final AppOpenCallback mCallback) {
        if (appOpenAd != null || isTimeOut) {
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback mOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                Log.e("DCM_OPEN_ADS", "=======>onAppOpenAdLoaded");
                // After the time-out the callback has already run: a late ad is not shown.
                if (isTimeOut) return;
                try {
                    // Cancels the pending time-out before showing, so it cannot run the callback
                    // while the ad is on screen.
                    mHandler.removeCallbacksAndMessages(null);
                    // The parameter shadows the field, so the field is set through the outer
                    // instance.
                    AppOpenManager.this.appOpenAd = appOpenAd;
                    AppOpenManager.this.showAdIfAvailable(mCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("DCM_OPEN_ADS", "=======>Open Ads AdError =" + loadAdError);
                if (isTimeOut) return;
                try {
                    mHandler.removeCallbacksAndMessages(null);
                    if (mCallback != null) {
                        // Continue if the open ad failed to load.
                        mCallback.onAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        Log.e("DCM_OPEN_ADS", "=======>start fetchAd");
        // Request an ad.
        int orientation = getOpenAdsType();
        AdRequest mAdRequest = getAdRequest();
        // The orientation passed here follows the current screen shape, as measured by
        // getOpenAdsType.
        AppOpenAd.load(
                myActivity, adOpenId, mAdRequest, orientation, mOpenAdLoadCallback);
        Log.e("DCM_OPEN_ADS", "=======>openAdsType=" + orientation);

        // Armed only after the load request. If no load callback cancels it within
        // OPEN_ADS_TIMEOUT, it marks the time-out and lets the caller continue without an ad.
        mHandler.postDelayed(() -> {
            Log.e("DCM_OPEN_ADS", "=======>open Ads Timeout");
            isTimeOut = true;
            if (mCallback != null) {
                mCallback.onAction();
            }
        }, OPEN_ADS_TIMEOUT);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Cancels the pending time-out, so it will not run the callback, and drops any loaded ad.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        appOpenAd = null;
    }

    /**
     * Shows the loaded ad, or runs the callback if no ad is loaded.
     */
    public void showAdIfAvailable(final AppOpenCallback mCallback) {

        // With no loaded ad, the callback runs at once. With one, the callback waits until the ad
        // is dismissed or fails to show.
        if (appOpenAd != null) {
            FullScreenContentCallback mContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("DCM_OPEN_ADS", "=======>onAdDismissedFullScreenContent");
                    mHandler.removeCallbacksAndMessages(null);
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                    // Both end paths clear the ad, so a later fetchAd no longer finds one held.
                    appOpenAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("DCM_OPEN_ADS", "=======>Open Ads AdError =" + adError);
                    mHandler.removeCallbacksAndMessages(null);
                    appOpenAd = null;
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.e("DCM_OPEN_ADS", "=======>onAdShowedFullScreenContent");
                }
            };
            appOpenAd.show(myActivity);
            appOpenAd.setFullScreenContentCallback(mContentCallback);
        } else {
            if (mCallback != null) {
                mCallback.onAction();
            }
        }
    }

    private int getOpenAdsType() {
        // Portrait is kept for a square screen or when reading the display throws. For example,
        // 1920 × 1080 metrics give landscape, while 1080 × 1920 give portrait.
        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;

        try {
            Display display = myActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float heightPixels = outMetrics.heightPixels;
            if (widthPixels > heightPixels) {
                orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orientation;
    }

}
