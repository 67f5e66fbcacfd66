/*
 * Stand-in for AppLovin MAX's ad revenue listener, with only the members the app uses.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
