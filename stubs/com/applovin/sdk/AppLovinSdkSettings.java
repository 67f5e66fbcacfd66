/*
 * Stand-in for AppLovin MAX's SDK settings, with only the members the app calls.
 */
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {

    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setUserIdentifier(String userIdentifier) {
        if (verboseLogging) {
            Log.d("AppLovinSdk", "user identifier " + userIdentifier);
        }
    }
}
