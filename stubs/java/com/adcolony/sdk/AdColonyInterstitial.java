// Stand-in for the AdColony interstitial: never handed out, since no request is ever filled.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    AdColonyInterstitial() {
    }

    /** Nothing to show: answers false. */
    public boolean show() {
        return false;
    }
}
