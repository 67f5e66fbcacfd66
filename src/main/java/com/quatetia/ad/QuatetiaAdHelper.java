/*
 * Wraps an AppLovin MAX rewarded ad behind static calls. init starts the SDK once; when the SDK
 * reports ready, it loads a rewarded ad on the main thread, keyed by the product id. showAd first
 * checks that this ad exists and is ready, then sends an AdStart event and a reward request to the
 * backend. Only a resultCode of 200 goes on: the returned trade id, extra and product id are
 * captured by new request, revenue and ad listeners before the ad is shown. Those listeners send
 * display, dismiss, click, failure and reward events to the backend and the state listener, reload
 * the ad, and batch revenue in SharedPrefs.
 */
package com.quatetia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.quatetia.sdk.network.HttpRequest;
import com.facebook.ads.AdSettings;

import quatetia.ApiUrls;
import quatetia.DataManager;
import quatetia.DeviceUtils;
import quatetia.HttpCallback;
import quatetia.SdkLog;
import quatetia.ModuleRegistry;
import quatetia.SharedPrefs;
import quatetia.ThreadUtil;
import quatetia.Tracker;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QuatetiaAdHelper {
    /**
     * Set by the first init call and never cleared, so later init calls return at once even if
     * they pass a different key, product or listener.
     */
    private static boolean initialized = false;
    /**
     * Created by loadRewardedAd once the SDK is initialized; null until then, which showAd reports
     * as not initialized.
     */
    static MaxRewardedAd rewardedAd;
    /**
     * Used both as the MAX ad unit id and as the product id sent to the backend; a backend reply
     * may override the latter for one show.
     */
    static String productId;
    /**
     * Counts load failures seen by the listener set in showAd; it lengthens the retry delay and is
     * reset to zero on a successful load.
     */
    static int retryCount;
    /**
     * Receives every outcome of showAd and is only assigned in init, so init must run before
     * showAd.
     */
    static QuatetiaAdStateListener listener;

    private QuatetiaAdHelper() {

    }

    public static void init(Context context, String sdkKey, String productId, QuatetiaAdStateListener listener) {
        if (initialized) {
            return;
        }
        initialized = true;
        QuatetiaAdHelper.productId = productId;
        QuatetiaAdHelper.listener = listener;
        SdkLog.log("init applovin...");
        AdSettings.setDataProcessingOptions(new String[]{});
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(SdkLog.enabled);
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // The SDK callback is moved onto the main thread so the debugger UI and the first
                // load run there.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The mediation debugger opens only when SdkLog logging is enabled.
                        if (SdkLog.enabled) {
                            AppLovinSdk.getInstance(context).showMediationDebugger();
                        }
                        // Listeners are attached only inside showAd, so the result of this first
                        // load is not seen by the retry or retryCount logic.
                        loadRewardedAd(context, productId);
                    }
                });
            }
        });
    }

    /**
     * Shows the rewarded ad for one placement and a caller-supplied extra string. The two checks
     * run synchronously; after them the flow is asynchronous, and the reward request must succeed
     * before any listener is set or the ad is shown.
     */
    public static void showAd(Activity activity, String placement, String extra) {
        if (rewardedAd == null) {
            Log.d("eskufun_ad", "ad is not inited, please try again later");
            listener.onLoadError("ad is not initialized, please try again later");
            return;
        }
        if (!rewardedAd.isReady()) {
            Log.d("eskufun_ad", "ad is loading, please try again later");
            listener.onLoadError("ad is loading, please try again later");
            // Loads again when the last load failed, so the ad does not stay unready; a load in
            // flight goes on.
            rewardedAd.loadAd();
            return;
        }
        // onLoading fires only once both checks pass, before the network round trip.
        listener.onLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("extra", extra);
        // The AdStart event is sent without a callback and does not gate the reward request.
        ApiUrls.createEventRequest("AdStart", map).start();
        // The reply to this request supplies the trade id that tags every later event of this
        // show.
        HttpRequest request = ApiUrls.createRewardRequest(productId, extra);
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // optInt returns 0 when resultCode is missing, which takes the error
                        // branch like any other non-200 code.
                        int resultCode = response.optInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject result = response.optJSONObject("data");
                            String tradeId = result.optString("tradeId");
                            String dataExtra = result.optString("extra");
                            String dataProductId = result.optString("productId");
                            // A non-empty backend product id wins; an empty or missing one falls
                            // back to the configured productId.
                            String finalProductId = TextUtils.isEmpty(dataProductId) ? productId : dataProductId;
                            // Listeners are replaced on every show, so each callback holds this
                            // show's tradeId, extra and product id; events after a later showAd
                            // carry the later values.
                            rewardedAd.setRequestListener(new MaxAdRequestListener() {
                                @Override
                                public void onAdRequestStarted(@NonNull String adUnitId) {
                                    listener.onAdRequestStarted();
                                }
                            });
                            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                                @Override
                                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                                    // The tracker may be null; the backend revenue request below
                                    // is sent either way.
                                    Tracker tracker = ModuleRegistry.getInstance().getTracker();
                                    double revenue = ad.getRevenue();
                                    String revenuePrecision = ad.getRevenuePrecision();
                                    String adReviewCreativeId = ad.getAdReviewCreativeId();
                                    String creativeId = ad.getCreativeId();
                                    String requestLatencyMillis = String.valueOf(ad.getRequestLatencyMillis());
                                    String dspName = ad.getDspName();
                                    String dspId = ad.getDspId();
                                    String networkName = ad.getNetworkName();
                                    String format = ad.getFormat().getLabel();
                                    String adUnitId = ad.getAdUnitId();
                                    String networkPlacement = ad.getNetworkPlacement();
                                    String size = ad.getSize().toString();
                                    String waterfall = ad.getWaterfall().toString();
                                    String adValue = ad.getAdValue(placement);
                                    // The country code is read from the SDK configuration when the
                                    // revenue arrives.
                                    String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("ad_whole_object", ad.toString());
                                    map.put("ad_revenue", revenue);
                                    map.put("ad_unit_id", adUnitId);
                                    map.put("ad_format", format);
                                    map.put("ad_network_name", networkName);
                                    map.put("ad_network_placement", networkPlacement);
                                    map.put("ad_revenue_precision", revenuePrecision);
                                    map.put("ad_review_creative_id", adReviewCreativeId);
                                    map.put("ad_request_latency_millis", requestLatencyMillis);
                                    map.put("ad_dsp_name", dspName);
                                    map.put("ad_dsp_id", dspId);
                                    map.put("ad_creative_id", creativeId);
                                    map.put("ad_size", size);
                                    map.put("ad_water_fall", waterfall);
                                    map.put("ad_ad_value", adValue);
                                    map.put("ad_country_code", countryCode);
                                    // Every revenue callback sends the full field map to the
                                    // backend under sdkUserAdRevenue.
                                    ApiUrls.createRevenueRequest("sdkUserAdRevenue",map).start();
                                    // Per-impression bundle in USD, logged under two event names
                                    // only when a tracker exists.
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("value", revenue);
                                    bundle.putString("currency", "USD");
                                    bundle.putString("ad_platform", "appLovin");
                                    bundle.putString("ad_source", networkName);
                                    bundle.putString("ad_format", format);
                                    bundle.putString("ad_unit_name", adUnitId);
                                    if(tracker!=null){
                                        tracker.logEvent("ad_impression", bundle);
                                        tracker.logEvent("Ad_Impression_Revenue", bundle);
                                    }
                                    // Revenue is accumulated until it reaches 0.01 before the total is reported
                                    float totalRevenue = SharedPrefs.getFloat("TaichiTroasCache", 0);
                                    // Adding the double revenue to the float total narrows the sum
                                    // to float. Example: a cached 0.004 plus 0.007 gives 0.011,
                                    // which is reported and reset; a cached 0.004 plus 0.003 gives
                                    // 0.007, which is stored for the next impression.
                                    totalRevenue += revenue;
                                    if (totalRevenue >= 0.01f) {
                                        Bundle totalRevenueBundle = new Bundle();
                                        totalRevenueBundle.putDouble("value", totalRevenue);
                                        totalRevenueBundle.putString("currency", "USD");
                                        // The cache is cleared only after the total has been
                                        // handed to a tracker.
                                        if(tracker != null){
                                            tracker.logEvent("Total_Ads_Revenue_001", totalRevenueBundle);
                                            SharedPrefs.putFloat("TaichiTroasCache", 0);
                                        } else {
                                            // Without a tracker the total is kept, so it is
                                            // reported, with later revenue added, once a tracker
                                            // is present.
                                            SharedPrefs.putFloat("TaichiTroasCache", totalRevenue);
                                        }
                                    } else {
                                        SharedPrefs.putFloat("TaichiTroasCache", totalRevenue);
                                    }
                                }
                            });
                            rewardedAd.setListener(new MaxRewardedAdListener() {
                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                    // A successful load ends the backoff sequence.
                                    retryCount = 0;
                                }

                                @Override
                                public void onAdDisplayed(MaxAd ad) {
                                    // Display, dismiss and click events share one payload:
                                    // product, extra, trade id and the serving network.
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("productId", finalProductId);
                                    map.put("extra", dataExtra);
                                    map.put("tradeId", tradeId);
                                    map.put("AdNetworkName", ad.getNetworkName());
                                    ApiUrls.createEventRequest("AdPresent", map).start();
                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("productId", finalProductId);
                                    map.put("extra", dataExtra);
                                    map.put("tradeId", tradeId);
                                    map.put("AdNetworkName",ad.getNetworkName());
                                    ApiUrls.createEventRequest("AdDismiss", map).start();
                                    // Reloading on dismiss prepares the next ad for the next
                                    // showAd call.
                                    rewardedAd.loadAd();
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("productId", finalProductId);
                                    map.put("extra", dataExtra);
                                    map.put("tradeId", tradeId);
                                    map.put("AdNetworkName",ad.getNetworkName());
                                    ApiUrls.createEventRequest("AdClicked", map).start();
                                    listener.onAdClicked();
                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("productId", finalProductId);
                                    map.put("extra", dataExtra);
                                    map.put("tradeId", tradeId);
                                    map.put("error", error.getMessage());
                                    // A load failure has no ad object, so the network name is sent
                                    // as unknown.
                                    map.put("AdNetworkName", "unknown");
                                    ApiUrls.createEventRequest("AdFail", map).start();
                                    listener.onLoadError(error.getMessage());
                                    // The counter is bumped before the delay is computed. The
                                    // first failure passes 2, the third 8, and the seventh and
                                    // later 64, in whatever unit runOnMainDelayed uses.
                                    retryCount++;
                                    // Retry with exponential backoff, capped at 2^6
                                    ThreadUtil.runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardedAd.loadAd();
                                        }
                                    }, (int)Math.pow(2,Math.min(6, retryCount)));
                                }

                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    // A display failure is also reported through onLoadError and
                                    // reloads at once, with no backoff and no change to
                                    // retryCount.
                                    listener.onLoadError(error.getMessage());
                                    rewardedAd.loadAd();
                                }

                                @Override
                                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                                    Log.d("QuatetiaAd", "The user earned the reward.");
                                    int rewardAmount = reward.getAmount();
                                    Log.d("QuatetiaAd", "rewardAmount=" + rewardAmount);
                                    String rewardType = reward.getLabel();
                                    Log.d("QuatetiaAd", "rewardType=" + rewardType);
                                    // The reward event carries the MAX amount and label along with
                                    // this show's trade id.
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("productId", finalProductId);
                                    map.put("extra", dataExtra);
                                    map.put("amount", rewardAmount);
                                    map.put("tradeId", tradeId);
                                    map.put("type", rewardType);
                                    map.put("AdNetworkName",ad.getNetworkName());
                                    ApiUrls.createEventRequest("AdReward", map).start();
                                    // The listener gets the resolved product id, which may differ
                                    // from the one passed to init.
                                    listener.onReward(finalProductId);
                                }
                            });
                            // Joins account id, trade id and device id with "|". Set just before
                            // showAd so the identifier in effect for this impression holds this
                            // show's trade id.
                            AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(String.format("%s|%s|%s", DataManager.getInstance().getAccountId(), tradeId, DeviceUtils.getDeviceId(activity)));
                            // The extra from the backend reply, not the caller's argument, is
                            // passed to MAX as custom data.
                            rewardedAd.showAd(placement, dataExtra, activity);
                        } else {
                            // Any non-200 resultCode ends here; the ad is not shown and stays
                            // loaded for a later call.
                            listener.onLoadError("failed to get order id");
                        }
                    }
                });
            }

            @Override
            public void onRequestError(HttpRequest request, Exception e) {
                // Unlike onRequestSuccess, this is not posted to the main thread before the listener is
                // called.
                listener.onLoadError(e.getLocalizedMessage());
            }

            @Override
            public void onRequestStart(HttpRequest request) {

            }
        });
        // Starts the reward request; until its callback runs, nothing touches the ad.
        request.start();
    }

    /**
     * Called from init's main-thread callback. Replaces the shared rewardedAd with the MAX
     * instance for productId, used as the ad unit id, and starts its first load.
     */
    static void loadRewardedAd(Context context, String productId) {
        rewardedAd = MaxRewardedAd.getInstance(productId, context);
        rewardedAd.loadAd();
    }
}
