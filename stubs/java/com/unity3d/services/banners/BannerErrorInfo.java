// Stand-in for the Unity Ads banner error: just a message.
package com.unity3d.services.banners;

public class BannerErrorInfo {

    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "BannerErrorInfo{" + errorMessage + "}";
    }
}
