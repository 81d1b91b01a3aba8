package com.qualator.tvpanama;

/**
 * Remote settings. ActivitySplash fills them from the get_ads answer; the defaults are what the
 * app runs with when that answer never comes (offline start): ads off, AdMob as network.
 */
public class Config {

    // Test device id handed to the ad SDK's request configuration.
    public static String TEST_ADMOB_ID = "";

    // "1" turns the ads on (passed to setAdStatus).
    public static String ENABLE_ADMOB_BANNER_ADS = "0";
    public static String ENABLE_ADMOB_INTERSTITIAL_ADS = "0";
    public static boolean ENABLE_ADMOB_INTERSTITIAL_ADS_AFTER_SPLASH = false;
    public static boolean ENABLE_ADMOB_INTERSTITIAL_ADS_ON_PLAY_STREAMING = false;
    public static int ADMOB_INTERSTITIAL_ADS_INTERVAL = 1;

    public static String BANNER_NETWORK = "admob";
    public static String INTERSTITIAL_NETWORK = "admob";
    public static String MEDIUM_ADS_NETWORK = "admob";

    public static String adMobBannerId = "";
    public static String adMobInterstitialId = "";
    public static String adMobPublisherId = "";
    public static String faceBookBannerId = "";
    public static String faceBookInterstitialId = "";

    public static boolean ENABLE_OPEN_ADS = false;
    public static String openAdId = "";

    public static boolean ENABLE_MEDIUM_ADS = false;
    public static boolean ENABLE_MEDIUM_ADS_DESC = false;
    public static int MEDIUM_ADS_INTERVAL = 1;
    public static String admobMediumId = "";
    public static String applovinMediumId = "";
    public static String adcolonyMediumId = "";
    public static String unityMediumId = "";
    public static String facebookMediumId = "";

    public static String ADColonyAppId = "";
    public static String ADColonyBannerId = "";
    public static String ADColonyInterstitialId = "";
    public static String AppLovinBannerId = "";
    public static String AppLovinInterstitialId = "";
    public static String UnityGameId = "";
    public static String UnityBannerId = "";
    public static String UnityInterstitialId = "";

    public static boolean isUpdateApp = false;
    public static String appUpdateVersionName = "";
    public static String appUpdateVersionMessage = "";
    public static String appUpdateVersionDownloadLink = "";
    public static String appPrivacyPolicy = "";
}
