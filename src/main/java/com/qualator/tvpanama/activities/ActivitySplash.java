/*
 * Splash screen that requests remote ad settings, copies them into static Config fields and then
 * decides how to reach the main screen. The get_ads request body is JSON built from API,
 * Base64-encoded and sent through the REST adapter. A response whose package name matches this app
 * leads to ad network setup, optionally waiting for an app-open ad first, and then to an optional
 * after-splash interstitial whose close opens the main screen. Being offline, or getting no
 * after-splash interstitial, opens the main screen after a short delay, while a package mismatch
 * shows a blocking dialog. onDestroy cancels the request and every queued callback.
 */
package com.qualator.tvpanama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.ads.AdNetwork;
import com.qualator.tvpanama.ads.InterstitialAd;
import com.qualator.tvpanama.ads.gdpr.GDPR;
import com.qualator.tvpanama.ads.gdpr.LegacyGDPR;
import com.qualator.tvpanama.extra.Network;
import com.qualator.tvpanama.models.Ads;
import com.qualator.tvpanama.rests.RestAdapter;
import com.qualator.tvpanama.utils.API;
import com.qualator.tvpanama.utils.AppOpenManager;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySplash extends AppCompatActivity {

	private AppOpenManager mOpenAdsManager;
	private final Handler mOpenAdsHandler = new Handler();
	private final Handler mDelayHandler = new Handler();
	LegacyGDPR legacyGDPR;
	GDPR gdpr;

	private InterstitialAd.Builder interstitialAd;
	private Call<Ads> callbackCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The manager gets its own handler so that its posted callbacks can be removed in
		// onDestroy.
		mOpenAdsManager = new AppOpenManager(this, mOpenAdsHandler);
		legacyGDPR = new LegacyGDPR(this);
		gdpr = new GDPR(this);
		// Test device ids are registered before any ad request is made.
		initTestAdMob();
		// When offline, no request is sent and Config keeps its built-in values.
		if (Network.IsConnected()) {
			loadData();
		}else{
			goToMain();
		}
	}

	public void initTestAdMob(){
		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		builder.setTestDeviceIds(Collections.singletonList(Config.TEST_ADMOB_ID));
		MobileAds.setRequestConfiguration(builder.build());
	}

	public void loadData() {
		Gson gson = new Gson();
		// The request body holds the fields of a new API object plus method_name; the same Base64
		// string that is sent is also logged.
		JsonObject postData = gson.toJsonTree(new API()).getAsJsonObject();
		postData.addProperty("method_name", "get_ads");
		callbackCall = RestAdapter.createAPI().getAds(API.toBase64(postData.toString()));
		Log.e("data", API.toBase64(postData.toString()));
		callbackCall.enqueue(new Callback<Ads>() {
			@Override
			public void onResponse(Call<Ads> call, Response<Ads> response) {
				// An error answer has no body: it goes on like a failed request.
				if (response.body() == null) {
					goToMain();
					return;
				}
				// Every setting is copied into Config before the package check, so Config is
				// updated even when the app is then rejected.
				Config.ENABLE_ADMOB_BANNER_ADS = response.body().isBanner_ad();
				Config.BANNER_NETWORK = response.body().getBanner_Network();
				Config.INTERSTITIAL_NETWORK = response.body().getInterstitial_Network();
				Config.ENABLE_ADMOB_INTERSTITIAL_ADS = response.body().isInterstitial_ad();
				Config.ENABLE_ADMOB_INTERSTITIAL_ADS_AFTER_SPLASH = response.body().isInterstitial_after_splash();
				Config.ENABLE_ADMOB_INTERSTITIAL_ADS_ON_PLAY_STREAMING = response.body().isInterstitial_on_player();
				Config.adMobBannerId = response.body().getBanner_ad_id();
				Config.adMobInterstitialId = response.body().getInterstitial_ad_id();
				Config.adMobPublisherId = response.body().getPublisher_id();
				Config.faceBookBannerId = response.body().getFb_ad_id();
				Config.faceBookInterstitialId = response.body().getFb_interstital_ad_id();
				try {
					// A non-numeric interval leaves the previous Config value in place; the medium
					// ads position below is handled the same way.
					Config.ADMOB_INTERSTITIAL_ADS_INTERVAL = Integer.parseInt(response.body().getInterstitial_ad_click());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Config.isUpdateApp = response.body().isUpdate_app_status();
				Config.appUpdateVersionName = response.body().getVersion_name();
				Config.appUpdateVersionMessage = response.body().getUpdate_message();
				Config.appUpdateVersionDownloadLink = response.body().getUpdate_url();
				Config.appPrivacyPolicy = response.body().getPrivacy_policy();
				String package_name = response.body().getPackage_name();
				Config.ENABLE_OPEN_ADS = response.body().isIntro_ads();
				Config.openAdId = response.body().getIntro_ad_id();
				Config.facebookMediumId = response.body().getFb_medium_ads();
				Config.ENABLE_MEDIUM_ADS = response.body().isMedium_ads();
				Config.MEDIUM_ADS_NETWORK = response.body().getMedium_network();
				Config.admobMediumId = response.body().getAdmob_medium_ads();
				Config.applovinMediumId = response.body().getApplovin_medium_ads();
				Config.adcolonyMediumId = response.body().getAdcolony_medium_ads();
				Config.unityMediumId = response.body().getUnity_medium_ads();
				try {
					Config.MEDIUM_ADS_INTERVAL = Integer.parseInt(response.body().getMedium_ads_position());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Config.ENABLE_MEDIUM_ADS_DESC = response.body().isMedium_ad_desc();
				Config.ADColonyAppId = response.body().getAdcolony_app_id();
				Config.ADColonyBannerId = response.body().getAdcolony_banner_id();
				Config.ADColonyInterstitialId = response.body().getAdcolony_interstitial_id();
				Config.AppLovinBannerId = response.body().getAppLovin_banner_id();
				Config.AppLovinInterstitialId = response.body().getAppLovin_interstitial_id();
				Config.UnityGameId = response.body().getUnity_game_id();
				Config.UnityBannerId = response.body().getUnity_banner_id();
				Config.UnityInterstitialId = response.body().getUnity_interstitial_id();

				// An empty or different package name shows the invalid-app dialog and never
				// initialises ads or opens the main screen.
				if(!TextUtils.isEmpty(package_name) && package_name.equals(getPackageName())) {
					if (Config.ENABLE_OPEN_ADS && !TextUtils.isEmpty(Config.openAdId)) {
						// With open ads enabled and an id present, network setup waits for the
						// fetchAd callback; otherwise it starts at once.
						mOpenAdsManager.fetchAd(Config.openAdId, () -> {
							initAdNetwork();
						});
					}else{
						initAdNetwork();
					}
				}
				else{
					inValidApp();
				}
			}

			@Override
			public void onFailure(Call<Ads> call, Throwable t) {

				// A failed request goes straight to the main screen and leaves Config with
				// whatever values it already had; one cancelled at onDestroy goes nowhere.
				if (!call.isCanceled()) goToMain();

			}
		});

	}


	private void initAdNetwork(){
		// The interstitial step runs from the initialise listener, while the consent update below
		// runs right after build without waiting for it.
		new AdNetwork.Initialize(this)
				.setAdStatus(Config.ENABLE_ADMOB_BANNER_ADS)
				.setAdNetwork(Config.BANNER_NETWORK)
				.setAdMobAppId(getString(R.string.admob_app_id))
				.setUnityGameId(Config.UnityGameId)
				.setAdColonyAppId(Config.ADColonyAppId)
				.setAppLovinSdkKey(getString(R.string.applovin_sdk_key))
				.setDebug(false)
				.setOnInitializeAdListener(this::loadInterstitialAd)
				.build();
		updateConsentStatus();
	}


	private void updateConsentStatus(){
		legacyGDPR.updateLegacyGDPRConsentStatus(Config.adMobPublisherId, getString(R.string.privacy_policy_url_gdpr));
	}

	private void loadInterstitialAd() {
		// The interstitial is built with status "1" and interval 1 regardless of the Config
		// interval, and the main screen opens only from its close listener.
		if(Config.ENABLE_ADMOB_INTERSTITIAL_ADS_AFTER_SPLASH) {
			interstitialAd = new InterstitialAd.Builder(this)
					.setAdStatus("1")
					.setAdNetwork(Config.INTERSTITIAL_NETWORK)
					.setAdMobInterstitialId(Config.adMobInterstitialId)
					.setUnityInterstitialId(Config.UnityInterstitialId)
					.setAdColonyInterstitialId(Config.ADColonyInterstitialId)
					.setAppLovinInterstitialId(Config.AppLovinInterstitialId)
					.setInterval(1)
					.setLegacyGDPR(true)
					.setInterstitialAdsAfterSplash(true)
					.setOnCloseAdListener(() -> goToMain())
					.build();
		}else{
			goToMain();
		}
	}

	private void goToMain() {
		// The 150 ms post can be removed in onDestroy, and finish takes the splash off the back
		// stack so back from the main screen does not return here.
		mDelayHandler.postDelayed(() -> {
			Intent in = new Intent(ActivitySplash.this, ActivityMain.class);
			startActivity(in);
			finish();
		}, 150);
	}

	private void inValidApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.msg_oops));
		// Returning true for the back key swallows it, so together with setCancelable(false) the
		// OK button, which finishes the activity, is the only way out.
		builder.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
		builder.setMessage(getResources().getString(R.string.msg_validate));
		builder.setPositiveButton(getResources().getString(R.string.option_ok), (dialog, which) -> finish());
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		// Drop the get_ads request, pending navigation and open-ad callbacks before the activity
		// goes away.
		if (callbackCall != null) callbackCall.cancel();
		mDelayHandler.removeCallbacksAndMessages(null);
		mOpenAdsHandler.removeCallbacksAndMessages(null);
		if(interstitialAd != null) {
			interstitialAd.onDestroy();
		}
		super.onDestroy();
	}
}
