/*
 * Holds the ad-network settings, app-update notice and privacy-policy value that the server
 * returns; Retrofit's Gson converter builds it from the getAds response. There are no setters or
 * constructors, so Gson fills each private field by matching a JSON key to the field's exact name,
 * and the rest of the app only reads it through the getters. Keys missing from the response leave
 * String fields null and boolean fields false.
 */
package com.qualator.tvpanama.models;

public class Ads {

    /**
     * The field name is the JSON key, so renaming a field here breaks mapping for that value;
     * renaming a getter does not, because Gson reads and writes fields directly.
     */
    private String fb_ad_id;

    private String publisher_id;

    public String getPublisher_id() {
        return publisher_id;
    }

    private String unity_game_id;

    public String getUnity_game_id() {
        return unity_game_id;
    }

    private String adcolony_app_id;

    public String getAdcolony_app_id() {
        return adcolony_app_id;
    }

    // ======  Intro ad ===================

    private boolean intro_ads;

    private String intro_ad_id;

    public boolean isIntro_ads() {
        return intro_ads;
    }

    public String getIntro_ad_id() {
        return intro_ad_id;
    }


    // ====== banner ads ===================

    private String banner_ad;

    /**
     * Exposed through getBanner_Network; the getter's spelling differs from the field, but only
     * the field spelling has to match the JSON key.
     */
    private String banner_network;

    private String banner_ad_id;

    /**
     * Returns the raw String despite the "is" prefix, so callers must compare its text rather than
     * test it as a boolean, and must handle null when the key is absent.
     */
    public String isBanner_ad() {
        return banner_ad;
    }

    public String getBanner_Network() {
        return banner_network;
    }

    public String getBanner_ad_id() {
        return banner_ad_id;
    }

    public String getFb_ad_id() {
        return fb_ad_id;
    }

    private String applovin_banner_id;

    public String getAppLovin_banner_id() {
        return applovin_banner_id;
    }

    private String adcolony_banner_id;

    public String getAdcolony_banner_id() {
        return adcolony_banner_id;
    }

    private String unity_banner_id;

    public String getUnity_banner_id() {
        return unity_banner_id;
    }

    // ======  interstitial ads ===================

    private String interstitial_ad;

    private String interstitial_network;

    private String interstitial_ad_id;

    private String applovin_interstitial_id;

    private String adcolony_interstitial_id;

    private String unity_interstitial_id;

    private String interstitial_ad_click;

    /**
     * Like isBanner_ad, this returns a String, not a boolean.
     */
    public String isInterstitial_ad() {
        return interstitial_ad;
    }

    public String getInterstitial_Network() {
        return interstitial_network;
    }

    public String getInterstitial_ad_id() {
        return interstitial_ad_id;
    }

    public String getAppLovin_interstitial_id() {
        return applovin_interstitial_id;
    }

    public String getAdcolony_interstitial_id() {
        return adcolony_interstitial_id;
    }

    public String getUnity_interstitial_id() {
        return unity_interstitial_id;
    }

    public String getInterstitial_ad_click() {
        return interstitial_ad_click;
    }

    /**
     * Both interstitial switches default to false when absent, so an interstitial at either point
     * shows only if the server sends true.
     */
    private boolean interstitial_after_splash;

    public boolean isInterstitial_after_splash() {
        return interstitial_after_splash;
    }

    private boolean interstitial_on_player;

    public boolean isInterstitial_on_player() {
        return interstitial_on_player;
    }

    private String fb_interstital_ad_id;

    public String getFb_interstital_ad_id() {
        return fb_interstital_ad_id;
    }

    // ====== medium ads ===================

    private String medium_banner_network;

    private boolean medium_ads;

    private String admob_medium_ads;

    private String applovin_medium_ads;

    private String adcolony_medium_ads;

    private String unity_medium_ads;

    private String fb_medium_ads;

    public String getMedium_network() {
        return medium_banner_network;
    }

    public boolean isMedium_ads() {
        return medium_ads;
    }

    public String getAdmob_medium_ads() {
        return admob_medium_ads;
    }

    public String getApplovin_medium_ads() {
        return applovin_medium_ads;
    }

    public String getAdcolony_medium_ads() {
        return adcolony_medium_ads;
    }

    public String getUnity_medium_ads() {
        return unity_medium_ads;
    }

    public String getFb_medium_ads() {
        return fb_medium_ads;
    }

    private String medium_ads_position;

    private boolean medium_ad_desc;

    public String getMedium_ads_position() {
        return medium_ads_position;
    }

    public boolean isMedium_ad_desc() {
        return medium_ad_desc;
    }

    private String facebook_native_id;

    private String admob_native_id;

    private String startapp_app_id;


    /**
     * Update-prompt values; update_app_status defaults to false, and the String values stay null
     * if the server leaves them out.
     */
    private boolean update_app_status;

    private String version_name;

    private String update_message;

    private String update_url;

    private String package_name;

    public boolean isUpdate_app_status() {
        return update_app_status;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUpdate_message() {
        return update_message;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * Null when the response has no privacy_policy key.
     */
    private String privacy_policy;

    public String getPrivacy_policy() {
        return privacy_policy;
    }


}
