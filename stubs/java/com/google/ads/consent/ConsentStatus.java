// Stand-in for the Google consent SDK consent status.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    UNKNOWN
}
