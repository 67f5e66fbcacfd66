package com.quatetia.ad;

/**
 * State of the rewarded ad as QuatetiaAdHelper reports it to the app.
 */
public interface QuatetiaAdStateListener {

    void onLoading();

    void onReward(String value);

    void onLoadError(String error);

    void onAdClicked();

    void onAdRequestStarted();
}
