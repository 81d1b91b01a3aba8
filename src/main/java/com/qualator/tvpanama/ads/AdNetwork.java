/*
 * Starts one ad SDK chosen by a string key, but only when adStatus is "1", and then fires a single
 * completion callback. Callers set IDs and options through chained setters and then call build,
 * which runs initAds at once, so every setter must come before build. AdMob and Unity report
 * completion from their own SDK callbacks and return early. AppLovin, AdColony, an unknown network
 * or a disabled status report completion right away, without waiting for the SDK.
 */
package com.qualator.tvpanama.ads;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.qualator.tvpanama.ads.util.OnInitializeAds;

import java.util.Map;

public class AdNetwork {


    public static class Initialize {
        private static final String TAG = "AdNetwork";
        Activity activity;
		
        /**
         * Every ID defaults to an empty string. An empty adStatus means no SDK is started.
         */
        private String  adStatus = "" , adNetwork = "", adMobAppId = "", unityGameId = "";
        private String  appLovinSdkKey = "", adColonyAppId = "";
        /**
         * Only the Unity call reads this flag. It stays true unless setDebug changes it.
         */
        private boolean debug = true;

        private OnInitializeAds onInitializeAds;

        public Initialize(Activity activity) {
            this.activity = activity;
        }

        /**
         * Initialization runs here and not in the constructor, so setters take effect only if they
         * are called first.
         */
        public Initialize build() {
            initAds();
            return this;
        }

        public Initialize setAdStatus(String adStatus) {
            this.adStatus = adStatus;
            return this;
        }

        public Initialize setAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Initialize setAdMobAppId(String adMobAppId) {
            this.adMobAppId = adMobAppId;
            return this;
        }

        public Initialize setUnityGameId(String unityGameId) {
            this.unityGameId = unityGameId;
            return this;
        }

        public Initialize setAppLovinSdkKey(String appLovinSdkKey) {
            this.appLovinSdkKey = appLovinSdkKey;
            return this;
        }

        public Initialize setAdColonyAppId(String adColonyAppId) {
            this.adColonyAppId = adColonyAppId;
            return this;
        }

        public Initialize setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }


        public Initialize setOnInitializeAdListener(OnInitializeAds onInitializeAds) {
            this.onInitializeAds = onInitializeAds;
            return this;
        }

        private void initializedCompleted() {
            // A missing listener is tolerated, so build can run without one.
            if(onInitializeAds != null) onInitializeAds.initializeCompletedAds();
        }

        public void initAds() {
            
            // Any value other than "1", including the empty default, skips every SDK and falls
            // through to the completion call.
            if (adStatus.equals("1")) {

                Log.e(TAG, "============>init adNetwork=" + adNetwork);
                if ("admob".equals(adNetwork)) {
                    // The lambda runs once AdMob finishes. It logs each adapter's description and
                    // latency, then reports completion.
                    MobileAds.initialize(activity, status -> {
                        Map < String, AdapterStatus > statusMap = status.getAdapterStatusMap();
                        for (String adapterClass: statusMap.keySet()) {
                            AdapterStatus adapterStatus = statusMap.get(adapterClass);
                            Log.d(TAG,
                                    String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass,
                                            adapterStatus.getDescription(),
                                            adapterStatus.getLatency()));

                            Log.d(TAG, "FAN open bidding with AdMob as mediation partner selected");
                        }

                        initializedCompleted();
                    });
                    Log.d(TAG, "AdMob App ID is : " + adMobAppId );
                    // Completion is reported from the initialization callback
                    return;

                } else if ("unity".equals(adNetwork)) {
                    UnityAds.initialize(activity.getApplicationContext(), unityGameId, debug, new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            Log.e(TAG, "=======>Unity Ads Initialization Complete");
                            initializedCompleted();
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                            Log.e(TAG, "=======Unity Ads Initialization Failed: [" + unityAdsInitializationError + "] " + message);
                            // A failure still reports completion, so the caller goes on without
                            // Unity ads.
                            initializedCompleted();
                        }
                    });
                    return;

                } else if ("applovin".equals(adNetwork)) {

                    // The mediation provider is set before initializeSdk. The callback below only
                    // logs, and completion is reported at the end of initAds without waiting for
                    // it.
                    AppLovinSdk.getInstance(activity).setMediationProvider("max");
                    AppLovinSdk.initializeSdk(activity, configuration -> {
                        Log.e(TAG, "======>init AppLovinSdk=" + configuration);
                    });
                } else if ("adcolony".equals(adNetwork)) {
                    // AdColony is configured with the activity and the app ID. The completion call
                    // right after the branch follows immediately.
                    AdColony.configure(activity, adColonyAppId);
                }
            }
            initializedCompleted();
        }


    }





}
