/*
 * Stand-in for Google Play Billing (com.android.billingclient), written from the calls in
 * quatetia.GoogleIabManager and com.quatetia.gpay.GpHandler. See BillingClient.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
