// Stand-in for the AppLovin SDK configuration handed to the initialisation listener; it holds
// nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
