// Stand-in for the AdMob mediation adapter: only used as the key of the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
