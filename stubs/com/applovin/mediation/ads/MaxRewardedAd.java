/*
 * Stand-in for AppLovin MAX's rewarded ad, with only the members the app calls. No network is
 * reached: a load completes on the main looper for any non-empty ad unit id, and a show plays
 * through displayed, revenue paid, rewarded and hidden. Tests may hold loads in flight.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    /** What the stand-in's network pays per impression, in USD. */
    private static final double REVENUE = 0.005;
    private static final String NETWORK = "AppLovin";

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private static boolean loadsHeld;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRequestListener requestListener;
    private MaxAdRevenueListener revenueListener;
    private boolean loading;
    private boolean held;
    private boolean ready;
    private long loadStarted;
    private long latency;
    private int impressions;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    /**
     * Test switch: while held, a load stays in flight (the ad is not ready); letting go completes
     * the loads that were held.
     */
    public static synchronized void holdLoads(boolean hold) {
        loadsHeld = hold;
        if (!hold) {
            for (MaxRewardedAd ad : INSTANCES.values()) {
                if (ad.held) {
                    ad.held = false;
                    post(ad::finishLoad);
                }
            }
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        loadStarted = SystemClock.uptimeMillis();
        if (requestListener != null) {
            requestListener.onAdRequestStarted(adUnitId);
        }
        synchronized (MaxRewardedAd.class) {
            if (loadsHeld) {
                held = true;
                return;
            }
        }
        post(this::finishLoad);
    }

    private void finishLoad() {
        loading = false;
        if (adUnitId == null || adUnitId.isEmpty()) {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("no ad unit id"));
            }
            return;
        }
        latency = SystemClock.uptimeMillis() - loadStarted;
        ready = true;
        if (listener != null) {
            listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.REWARDED, NETWORK, null, 0, null, latency, null));
        }
    }

    public void showAd(String placement, String customData, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED, NETWORK, placement, REVENUE,
                adUnitId + "-" + (++impressions), latency, metrics.widthPixels + "x" + metrics.heightPixels);
        if (!ready) {
            post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError("ad not ready"));
                }
            });
            return;
        }
        ready = false;
        Log.d("MaxRewardedAd", "show " + ad + " customData=" + customData);
        post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener != null) {
                listener.onUserRewarded(ad, new MaxReward(1, "reward"));
                listener.onAdHidden(ad);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
