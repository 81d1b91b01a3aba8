// Stand-in for the Google Mobile Ads SDK initialisation status: the status of each mediation
// adapter, keyed by adapter class name (always empty here).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
