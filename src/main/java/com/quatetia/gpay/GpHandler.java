/*
 * Plugs Google Play billing into ModuleRegistry when the class loads. It registers a PaymentModule
 * under GoogleIabManager.storeName that forwards each call to the GoogleIabManager singleton. It
 * also adds a display listener that processes gift orders and a lifecycle listener that queries
 * unconsumed purchases on every resume. fetchPrice is the only method that transforms data: it
 * turns ProductDetails into a currency code and a decimal price string. Activity results are
 * ignored, and the channel is reported as "google-play".
 */
package com.quatetia.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import quatetia.AppLifecycleListener;
import quatetia.CurrencyCallback;
import quatetia.DisplayListener;
import quatetia.GoogleIabManager;
import quatetia.ModuleRegistry;
import quatetia.PaymentModule;

import java.util.Map;

public class GpHandler {

    static {

        // The provider is looked up by storeName, so this key must match whatever name the payment
        // code uses to select Google Play.
        ModuleRegistry.getInstance().putProvider(GoogleIabManager.storeName, new PaymentModule() {
            @Override
            public boolean isReady() {
                return GoogleIabManager.getInstance().isBillingReady();
            }

            @Override
            public void connect() {
                GoogleIabManager.getInstance().connect();
            }

            @Override
            public Map<String, Map<String, String>> getProductPrices() {
                return GoogleIabManager.getInstance().getProductPrices();
            }

            @Override
            public void launchPurchaseFlow(Activity activity) {
                GoogleIabManager.getInstance().launchPurchaseFlow(activity);
            }

            @Override
            public void startPayment(PaymentParam param) {
                GoogleIabManager.getInstance().startPayment(param);
            }

            @Override
            public void fetchPrice(String id, final CurrencyCallback callback) {
                GoogleIabManager.getInstance().fetchProductDetails(id, new GoogleIabManager.ProductDetailsCallback() {
                    @Override
                    public void onProductDetails(ProductDetails productDetails) {
                        // Every path calls onCurrencyResult exactly once; a pair of empty strings means no
                        // price is available, including for products without one-time offer
                        // details.
                        if (productDetails == null) {
                            callback.onCurrencyResult("", "");
                        } else {
                            try {
                                // Micros are divided by a million as doubles and printed with
                                // String.valueOf, so 1990000 micros gives "1.99" and 1000000
                                // micros gives "1.0".
                                callback.onCurrencyResult(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                                        String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000d / 1000d));
                            } catch (Exception e) {

                                callback.onCurrencyResult("", "");
                            }
                        }
                    }
                });
            }

            @Override
            public void setPaymentListener(PaymentListener listener) {
                // The listener is stored on the GoogleIabManager singleton, so setting it again
                // replaces the previous listener for all purchases.
                GoogleIabManager.getInstance().setPaymentListener(listener);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public String getChannel() {
                return "google-play";
            }
        });


        ModuleRegistry.getInstance().setDisplay(new DisplayListener() {
            @Override
            public void onDisplay() {
                // Gift orders are processed each time the registry's display hook fires, through
                // the same singleton that handles ordinary payments.
                GoogleIabManager.getInstance().processGiftOrder();
            }
        });

        ModuleRegistry.getInstance().addListener(new AppLifecycleListener() {
            @Override
            public void onCreate(Context context) {

            }

            @Override
            public void onDestroy(Context context) {

            }


            @Override
            public void onResume(Context context) {
                // This runs on every resume of a tracked context, so unconsumed purchases can be
                // queried many times during one session.
                GoogleIabManager.getInstance().queryUnconsumedPurchases();
            }

            @Override
            public void onPause(Context context) {

            }
        });
    }


}
