/*
 * Stand-in for AppLovin MAX's rewarded ad listener, with only the members the app uses.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
