/*
 * Base activity that starts the chosen ad SDK using app IDs from resources and Config, reports
 * completion through the abstract onLoadAdsDone, and builds a medium ad into a container the
 * caller supplies. The ad holders live in fields so that onDestroy can release them before the
 * activity goes away.
 */
package com.qualator.tvpanama.activities;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.ads.AdNetwork;
import com.qualator.tvpanama.ads.BannerAd;
import com.qualator.tvpanama.ads.InterstitialAd;
import com.qualator.tvpanama.ads.MediumAd;

public abstract class InAppPlayerAdsActivity extends AppCompatActivity {

    protected InterstitialAd.Builder interstitialAd;
    protected MediumAd bannerMediumAd;
    protected BannerAd.Builder bannerAd;

    /**
     * Called by the AdNetwork initializer when setup ends. For AdMob and Unity this comes from the
     * SDK callback. Otherwise it comes right after the network choice, including when adStatus is
     * not "1".
     */
    public abstract void onLoadAdsDone();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * build() starts initialization right away. adStatus must be "1" for any SDK to start, and
     * debug logging in the ad SDKs is turned off here.
     */
    public void initAdNetwork(String adStatus, String adNetwork) {
        new AdNetwork.Initialize(this)
                .setAdStatus(adStatus)
                .setAdNetwork(adNetwork)
                .setAdMobAppId(getString(R.string.admob_app_id))
                .setUnityGameId(Config.UnityGameId)
                .setAdColonyAppId(Config.ADColonyAppId)
                .setAppLovinSdkKey(getString(R.string.applovin_sdk_key))
                .setDebug(false)
                .setOnInitializeAdListener(this::onLoadAdsDone)
                .build();
    }

    public void createMediumAds(RelativeLayout mMediumAdContainer) {
        // Convenience overload, the same as passing true for automaticShow.
        createMediumAds(mMediumAdContainer, true);
    }

    public void createMediumAds(RelativeLayout mMediumAdContainer, boolean automaticShow) {
        // Any earlier medium ad is destroyed first, so calling this again replaces the ad held in
        // the field instead of leaving the old one alive.
        if (bannerMediumAd != null) {
            bannerMediumAd.onDestroy();
        }
        bannerMediumAd = new MediumAd(this);
        bannerMediumAd.setMediumAdsOn(Config.ENABLE_MEDIUM_ADS);
        bannerMediumAd.setAdNetwork(Config.MEDIUM_ADS_NETWORK);
        bannerMediumAd.setAdColonyMediumId(Config.adcolonyMediumId);
        bannerMediumAd.setAppLovinMediumId(Config.applovinMediumId);

        bannerMediumAd.setAutomaticShow(automaticShow);
        bannerMediumAd.setAdmobMediumId(Config.admobMediumId);
        bannerMediumAd.setUnityMediumId(Config.unityMediumId);
        bannerMediumAd.setLegacyGDPR(true);
        bannerMediumAd.loadMediumAd(mMediumAdContainer);
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (bannerMediumAd != null) {
            bannerMediumAd.onDestroy();
        }
        if (interstitialAd != null) {
            interstitialAd.onDestroy();
        }
        // The ad holders are released before super.onDestroy, while the activity is still alive.
        // Each is null-checked because any of them may never have been created.
        super.onDestroy();
    }
}
