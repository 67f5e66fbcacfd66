/*
 * Stand-in for Google Play Billing (com.android.billingclient), written from the calls in
 * quatetia.GoogleIabManager and com.quatetia.gpay.GpHandler. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String orderId, String productId, String purchaseToken, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedProfileId);
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /**
     * The stand-in only holds completed purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
