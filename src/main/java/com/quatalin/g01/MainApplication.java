package com.quatalin.g01;

import android.app.Application;

import com.quatalin.g01.sdk.SdkManager;
import com.quatetia.sdk.QuatetiaSDK;

/**
 * The app's Application: starts the SDK before any activity.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QuatetiaSDK.init(this, SdkManager.appid);
    }
}
