// Stand-in for the AppLovin MAX ad formats: only the medium rectangle the app asks for.
package com.applovin.mediation;

public enum MaxAdFormat {
    MREC
}
