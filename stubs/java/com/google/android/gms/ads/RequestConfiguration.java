// Stand-in for the Google Mobile Ads SDK request configuration: with no ad service the test device ids go nowhere.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
