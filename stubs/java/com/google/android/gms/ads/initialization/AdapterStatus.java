// Stand-in for the Google Mobile Ads SDK adapter status (no adapters exist behind this stand-in).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
