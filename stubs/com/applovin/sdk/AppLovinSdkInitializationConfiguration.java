/*
 * Stand-in for AppLovin MAX's initialization configuration, with only the members the app calls.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {

    final String sdkKey;
    final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
