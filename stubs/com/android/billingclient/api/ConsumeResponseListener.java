/*
 * Stand-in for Google Play Billing (com.android.billingclient), written from the calls in
 * quatetia.GoogleIabManager and com.quatetia.gpay.GpHandler. See BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
