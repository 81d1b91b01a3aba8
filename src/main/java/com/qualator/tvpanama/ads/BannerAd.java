/*
 * Loads one bottom banner from the network named in adNetwork into a container view that the
 * activity's layout must provide, with a separate container ID for each network. The Builder
 * stores IDs, status and options from chained setters. buildBottomBanner then calls loadBannerAd,
 * which does nothing unless adStatus is "1" and placementStatus is not 0. Each branch destroys the
 * view it made before, builds a new one, and shows or hides its container from the load callbacks.
 * onDestroy releases every banner view the Builder still holds.
 */
package com.qualator.tvpanama.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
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

public class BannerAd {



    /**
     * The Builder keeps one view slot per network. A reload destroys only the slot for the current
     * adNetwork, and the others wait for onDestroy.
     */
    public static class Builder {
        private static final String TAG = "AdNetwork";
        private final Activity activity;
        /**
         * Last AdMob view, kept so that a reload or onDestroy can destroy it.
         */
        private AdView adView;
        private MaxAdView appLovinBannerView;
        private BannerView unityBannerView;
        /**
         * Assigned only in onRequestFilled, so it stays null, or keeps the previous ad, until a
         * request is filled.
         */
        private AdColonyAdView adColonyAdView;
        private String adStatus = "", adNetwork = "";
        private String adMobBannerId = "";
        private String unityBannerId = "";
        private String appLovinBannerId = "";
        private String adColonyBannerId = "";
        /**
         * Defaults to 1, which allows loading. A value of 0 turns the banner off even when
         * adStatus is "1".
         */
        private int placementStatus = 1;
        /**
         * Passed to Tools.getAdRequest, and read only on the AdMob path.
         */
        private boolean legacyGDPR = false;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * This loads at once, so all setters must be called first.
         */
        public Builder buildBottomBanner() {
            loadBannerAd();
            return this;
        }

        public Builder setAdStatus(String adStatus) {
            this.adStatus = adStatus;
            return this;
        }

        public Builder setAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder setAdMobBannerId(String adMobBannerId) {
            this.adMobBannerId = adMobBannerId;
            return this;
        }

        public Builder setAdColonyBannerId(String adColonyBannerId) {
            this.adColonyBannerId = adColonyBannerId;
            return this;
        }

        public Builder setUnityBannerId(String unityBannerId) {
            this.unityBannerId = unityBannerId;
            return this;
        }

        public Builder setAppLovinBannerId(String appLovinBannerId) {
            this.appLovinBannerId = appLovinBannerId;
            return this;
        }

        public Builder setPlacementStatus(int placementStatus) {
            this.placementStatus = placementStatus;
            return this;
        }

        public Builder setLegacyGDPR(boolean legacyGDPR) {
            this.legacyGDPR = legacyGDPR;
            return this;
        }

        public void loadBannerAd() {

            // Both checks come before the switch, so a disabled status or placement leaves every
            // container untouched. An unknown network matches no case and does nothing.
            if (!adStatus.equals("1") || placementStatus == 0) return;

            switch (adNetwork) {
                case  "admob": {
                    FrameLayout adContainerView = activity.findViewById(R.id.admob_banner_view_container);
                    // The work is posted to the container's message queue, so it runs later on the
                    // UI thread and not inline in loadBannerAd.
                    adContainerView.post(() -> {

                        // The earlier AdMob view is destroyed and the container emptied before the
                        // new view is added, so repeated loads leave a single banner.
                        if (adView != null) adView.destroy();
                        adView = new AdView(activity);
                        adView.setAdUnitId(adMobBannerId);
                        adContainerView.removeAllViews();
                        adContainerView.addView(adView);
                        AdSize adSize = Tools.getAdSize(activity);
                        adView.setAdSize(adSize);
                        AdRequest adRequest = Tools.getAdRequest(activity, legacyGDPR);
                        adView.loadAd(adRequest);


                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Container visibility follows the result: shown on load, and set
                                // to GONE on failure so it takes no space.
                                adContainerView.setVisibility(View.VISIBLE );
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                adContainerView.setVisibility(View.GONE );
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdClosed() {
                            }
                        });
                    });

                    // This log runs right away, before the posted task builds the view.
                    Log.d(TAG, adNetwork + " Banner Ad unit Id : " + adMobBannerId );

                    break;
                }

                case  "unity":
                    RelativeLayout unityContainerView = activity.findViewById(R.id.unity_banner_view_container);
                    if (unityBannerView != null) {
                        unityBannerView.destroy();
                    }
                    // The previous Unity view is destroyed before a new banner of fixed size 320
                    // by 50 is created.
                    unityBannerView = new BannerView(activity, unityBannerId, new UnityBannerSize(320, 50));
                    unityBannerView.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerView) {
                            unityContainerView.setVisibility(View.VISIBLE);
                            Log.d("Unity_banner", "ready");

                        }

                        @Override
                        public void onBannerClick(BannerView bannerView) {

                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                            Log.d("SupportTest", "Banner Error" + errorInfo);
                            unityContainerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerView) {

                        }
                    });
                    // The view is added to the container before load. The container becomes
                    // visible only in onBannerLoaded.
                    unityContainerView.addView(unityBannerView);
                    unityBannerView.load();

                    Log.d(TAG, adNetwork + " Banner Ad unit Id : " +unityBannerId );

                    break;

                case "applovin":
                    RelativeLayout appLovinContainerView = activity.findViewById(R.id.applovin_banner_view_container);
                    if (appLovinBannerView != null) {
                        appLovinBannerView.destroy();
                    }
                    // The earlier MaxAdView was destroyed just above, so the field holds only the
                    // new one.
                    appLovinBannerView = new MaxAdView(appLovinBannerId, activity);
                    appLovinBannerView.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            appLovinContainerView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            appLovinContainerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {

                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdExpanded(MaxAd ad) {

                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                        }
                    });
                    // The height comes in pixels from a dimension resource, and the width fills
                    // the parent. For example, 50dp at density 3.0 gives 150 px.
                    int height = activity.getResources().getDimensionPixelSize(R.dimen.applovin_banner_height);
                    appLovinBannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                    appLovinContainerView.addView(appLovinBannerView);
                    appLovinBannerView.loadAd();

                    Log.d(TAG, adNetwork + " Banner Ad unit Id : " +appLovinBannerId );
                    break;
                case "adcolony":
                    createBannerAdcolony();
                    break;
            }


        }

        private void createBannerAdcolony() {
            // Returns before touching the container when no zone ID is set, so an earlier AdColony
            // banner stays where it is.
            if(adColonyBannerId == null || TextUtils.isEmpty(adColonyBannerId)) return;

            if (adColonyAdView != null) {
                adColonyAdView.destroy();
            }

            RelativeLayout parentLayout = activity.findViewById(R.id.adcolony_banner_view_container);
            // The container is emptied when the request is sent, so it stays blank until the
            // request is filled.
            parentLayout.removeAllViews();

            AdColonyAdViewListener listener = new AdColonyAdViewListener() {

                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    // Ad loaded; show it by adding it to the container.

                    adColonyAdView = ad;

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Centres the wrap-content ad inside the RelativeLayout container before the
                    // container is made visible.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    ad.setLayoutParams(layoutParams);
                    parentLayout.addView(ad);
                    parentLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // Ad request was not filled
                    super.onRequestNotFilled(zone);
                    // An unfilled request hides the container, which was already emptied above.
                    parentLayout.setVisibility(View.GONE);
                }
            };

            // The request is asynchronous. The listener above decides visibility when AdColony
            // answers.
            AdColony.requestAdView(adColonyBannerId, listener , AdColonyAdSize.BANNER);
        }

        public void onDestroy() {
            // Each view is destroyed if present. An exception from one SDK is caught and printed,
            // and the destroy calls after it in the block are skipped.
            try {

                if (adView != null) {
                    adView.destroy();
                }

                if (adColonyAdView != null) {
                    adColonyAdView.destroy();
                }

                if (appLovinBannerView != null) {
                    appLovinBannerView.destroy();
                }

                if (unityBannerView != null) {
                    unityBannerView.destroy();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
