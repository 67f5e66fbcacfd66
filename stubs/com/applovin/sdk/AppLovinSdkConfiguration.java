/*
 * Stand-in for AppLovin MAX's SDK configuration, with only the members the app calls. The country
 * is the device's.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
