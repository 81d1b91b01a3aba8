// Stand-in for the AdColony zone passed to "not filled" callbacks.
package com.adcolony.sdk;

public class AdColonyZone {
}
