// Stand-in for the AdColony banner sizes: the app only hands one on to a request.
package com.adcolony.sdk;

public class AdColonyAdSize {

    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
    public static final AdColonyAdSize MEDIUM_RECTANGLE = new AdColonyAdSize();
}
