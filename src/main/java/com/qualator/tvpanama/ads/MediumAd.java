/*
 * Shows a medium-rectangle banner inside a RelativeLayout through one of four ad SDKs chosen by
 * the adNetwork string. Callers set the flags and ids, then call loadMediumAd, which clears the
 * container and passes it to a loader for the chosen network; each loader requests an ad and
 * places its view centered in the container. Load callbacks make the container visible only when
 * automatic show is on, and the AppLovin, AdColony and Unity failure callbacks hide it. The SDK
 * views are kept in fields, so a reload destroys the previous view and onDestroy can release all
 * of them.
 */
package com.qualator.tvpanama.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.ads.util.Tools;

public class MediumAd {
    private final Activity activity;
    private AdView adView;
    private MaxAdView appLovinBannerView;
    private AdColonyAdView adColonyAdView;
    private BannerView unityBannerView;
    /**
     * When false, a successful load leaves the container's visibility unchanged, and the caller
     * decides when to show it.
     */
    private boolean isAutomaticShow;
    private String appLovinMediumId = "";
    private String adColonyMediumId = "";
    private String unityMediumId = "";
    private String adMobMediumId = "";
    /**
     * Master switch; while false, loadMediumAd does nothing at all.
     */
    private boolean isMediumOn;
    /**
     * Matched exactly against "admob", "applovin", "adcolony" or "unity"; other values load
     * nothing.
     */
    private String adNetwork = "";
    private boolean legacyGDPR = false;
    private static final String TAG = "MediumAdNetwork";

    public MediumAd(Activity activity) {
        this.activity = activity;
    }

    public void setAutomaticShow(boolean automaticShow) {
        isAutomaticShow = automaticShow;
    }

    public void setMediumAdsOn(boolean mediumAdsOn) {
        isMediumOn = mediumAdsOn;
    }

    public void setLegacyGDPR(boolean legacyGDPR) {
        this.legacyGDPR = legacyGDPR;
    }

    public void setAdmobMediumId(String admobMediumId) {
        adMobMediumId = admobMediumId;
    }

    public void setAppLovinMediumId(String appLovinMediumId) {
        this.appLovinMediumId = appLovinMediumId;
    }

    public void setAdColonyMediumId(String adColonyMediumId) {
        this.adColonyMediumId = adColonyMediumId;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setUnityMediumId(String unityMediumId) {
        this.unityMediumId = unityMediumId;
    }

    /**
     * A null container falls back to the layout's R.id.layout_medium_ads view. If that is missing
     * too, the method returns without loading.
     */
    public void loadMediumAd(RelativeLayout adContainerView) {
        if (isMediumOn) {
            // Only null falls back to AdMob; an empty or unknown string matches no branch below.
            if (adNetwork == null) {
                adNetwork = "admob";
            }

            if (adContainerView == null) {
                adContainerView = activity.findViewById(R.id.layout_medium_ads);
            }

            if (adContainerView == null) {
                return;
            }
            // Clears any earlier ad view so each load leaves at most one ad in the container.
            adContainerView.removeAllViews();

            if ("admob".equals(adNetwork)) {
                loadMediumAdmob(adContainerView);
            } else if ("applovin".equals(adNetwork)) {
                loadMediumAppLovin(adContainerView);
            } else if ("adcolony".equals(adNetwork)) {
                loadMediumAdcolony(adContainerView);
            } else if ("unity".equals(adNetwork)) {
                loadMediumUnity(adContainerView);
            }
        }
    }

    private void loadMediumUnity(RelativeLayout adContainerView) {
        if (unityMediumId == null || TextUtils.isEmpty(unityMediumId)) {
            return;
        }

        // Destroys the previous Unity banner before replacing the field, so repeated loads don't
        // keep old banners alive.
        if (unityBannerView != null) unityBannerView.destroy();
        // Requests a 320x250 Unity banner, the medium-rectangle size for this network.
        unityBannerView = new BannerView(activity, unityMediumId, new UnityBannerSize(320, 250));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        unityBannerView.setLayoutParams(params);

        // Set the listener for banner events.
        unityBannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                Log.e(TAG, "====>unity ads ready");
                // The view is already in the container, so only visibility needs changing once the
                // banner is ready.
                if (isAutomaticShow) adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                Log.e(TAG, "unity ads error=" + bannerErrorInfo);
                // Hides the whole container so an empty slot does not take up space.
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClick(BannerView bannerView) {

            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {

            }
        });

        // Load the banner.
        unityBannerView.load();
        // The banner is added before its load finishes; until then the container's visibility
        // controls whether the slot is seen.
        adContainerView.addView(unityBannerView);
    }

    private void loadMediumAdcolony(RelativeLayout adContainerView) {
        if (adColonyMediumId == null || TextUtils.isEmpty(adColonyMediumId)) {
            return;
        }

        AdColonyAdViewListener listener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                // The ad view exists only once the request is filled, so it is added to the
                // container here. The previous view is destroyed after the new one is placed.
                if (isAutomaticShow)
                    adContainerView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainerView.addView(ad, params);
                if (adColonyAdView != null) adColonyAdView.destroy();
                adColonyAdView = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                // An unfilled request hides the container, as the other networks' failures do.
                adContainerView.setVisibility(View.GONE);
            }
        };

        // Requests the SDK's fixed medium-rectangle size from the configured zone.
        AdColony.requestAdView(adColonyMediumId, listener, AdColonyAdSize.MEDIUM_RECTANGLE);
    }

    private void loadMediumAppLovin(RelativeLayout adContainerView) {
        if (appLovinMediumId == null || TextUtils.isEmpty(appLovinMediumId)) {
            return;
        }

        if (appLovinBannerView != null) appLovinBannerView.destroy();
        // MREC is a 300x250 dp format. The size is converted to pixels for the layout params, so
        // at density 2.0 the view is 600x500 px.
        appLovinBannerView = new MaxAdView(appLovinMediumId, MaxAdFormat.MREC, activity);
        int width = AppLovinSdkUtils.dpToPx(activity, 300);
        int height = AppLovinSdkUtils.dpToPx(activity, 250);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        appLovinBannerView.setLayoutParams(params);
        // As with Unity, the view is attached before loading and revealed later by the listener.
        adContainerView.addView(appLovinBannerView);

        appLovinBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Reveals on display rather than on load, because onAdLoaded is left empty.
                if (isAutomaticShow)
                    adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                Log.e(TAG, "=======>medium applovin onAdLoadFailed=" + errorCode);
                // Load failures and display failures both collapse the container.
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(TAG, "=======>medium applovin errorCode=" + error);
                adContainerView.setVisibility(View.GONE);
            }
        });
        appLovinBannerView.loadAd();
    }

    private void loadMediumAdmob(RelativeLayout adContainerView) {
        if (adMobMediumId == null || TextUtils.isEmpty(adMobMediumId))
            return;

        // The AdMob setup runs as a task posted to the container's message queue, not inline.
        adContainerView.post(() -> {

            if (adView != null) adView.destroy();
            adView = new AdView(activity);
            adView.setAdUnitId(adMobMediumId);
            // The container is cleared again inside the posted task, so only this AdView remains
            // in it when the task runs.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdRequest adRequest = Tools.getAdRequest(activity, legacyGDPR);
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (isAutomaticShow)
                        adContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Unlike the other networks, an AdMob load failure is only logged and the
                    // container's visibility is left as it was.
                    Log.e(TAG, "========>load medium ads=" + loadAdError.getMessage());
                }
            });
        });
    }

    public void onDestroy() {
        // Destroys whichever SDK views exist, and a thrown exception is only printed, so teardown
        // continues without crashing the caller.
        try {
            Log.e("DCM", "=====>DestroyMediumAds");
            if (adView != null) adView.destroy();
            if (adColonyAdView != null) adColonyAdView.destroy();
            if (appLovinBannerView != null) appLovinBannerView.destroy();
            if (unityBannerView != null) unityBannerView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
