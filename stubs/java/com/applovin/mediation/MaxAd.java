// Stand-in for the AppLovin MAX ad: never created, since no ad ever loads.
package com.applovin.mediation;

public interface MaxAd {
}
