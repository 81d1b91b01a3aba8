// Stand-in for the Unity Ads banner size: the app only hands one on to a banner view.
package com.unity3d.services.banners;

public class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
