/*
 * Stand-in for Google Play Billing (com.android.billingclient), written from the calls in
 * quatetia.GoogleIabManager and com.quatetia.gpay.GpHandler. It connects at once, knows the small
 * product catalogue below, and answers every billing flow as cancelled by the user (unpaid). Only
 * test code sets deliverPaidPurchases, which makes a flow end in a paid purchase that this client
 * then holds until it is consumed. Answers are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /** Set by tests only: billing flows end in a paid purchase instead of a cancelled one. */
    public static boolean deliverPaidPurchases = false;

    /** The store's in-app products: id, currency code, price in micros. */
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();

    static {
        for (Object[] row : new Object[][]{
                {"gem_60", "TWD", 30_000_000L},
                {"gem_300", "TWD", 150_000_000L},
                {"gem_980", "TWD", 490_000_000L}}) {
            CATALOGUE.put((String) row[0], new ProductDetails((String) row[0], (String) row[1], (Long) row[2]));
        }
    }

    private static int orderCount;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Unlike Play Billing, which passes through CONNECTING and may report an error, this stub is
     * connected at once and always reports OK.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTED;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (CATALOGUE.containsKey(product.productId)) {
                found.add(CATALOGUE.get(product.productId));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * The params, and so the product type, are ignored here: every held purchase comes back, while
     * Play Billing answers only the type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> copy = new ArrayList<>(owned);
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), copy));
    }

    /**
     * No purchase screen is shown, and only the first product of the params is read.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (details == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Product details are required");
        }
        if (!deliverPaidPurchases) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null));
        } else {
            final Purchase purchase = new Purchase("GPA.0000-" + (++orderCount), details.getProductId(),
                    UUID.randomUUID().toString(), params.obfuscatedProfileId);
            owned.add(purchase);
            final List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        Purchase held = null;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                held = purchase;
            }
        }
        final BillingResult answer = owned.remove(held) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> consumeListener.onConsumeResponse(answer, params.purchaseToken));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This build always succeeds, while Play Billing's build throws when no listener was set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }
}
