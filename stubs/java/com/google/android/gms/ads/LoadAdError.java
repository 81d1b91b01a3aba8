// Stand-in for the Google Mobile Ads SDK load error. With no ad service every load ends in
// "no fill" (code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
