// Stand-in for the AdColony banner listener.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {

    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
