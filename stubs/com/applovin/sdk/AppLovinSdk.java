/*
 * Stand-in for AppLovin MAX's SDK entry point (com.applovin.sdk.AppLovinSdk), with only the members
 * the app calls. No ad network is reached: initialization is answered on the main looper with a
 * configuration taken from the device.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, final SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize key=" + config.sdkKey + " provider=" + config.mediationProvider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                configuration = new AppLovinSdkConfiguration(
                        context.getResources().getConfiguration().getLocales().get(0).getCountry());
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /** Null until initialize has answered. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "mediation debugger (not available in the stand-in)");
    }
}
