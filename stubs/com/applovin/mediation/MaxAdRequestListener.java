/*
 * Stand-in for AppLovin MAX's ad request listener, with only the members the app uses.
 */
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
