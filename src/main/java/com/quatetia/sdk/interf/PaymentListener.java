/*
 * Receives payment progress: failures carry a message, while start and success carry the product
 * id.
 */
package com.quatetia.sdk.interf;

/**
 * Payment progress for the game.
 */
public interface PaymentListener {

    void setupHelperFailed(String err);

    void paymentFailed(String err);

    void otherPaymentFinish();

    void paymentSuccess(String productId);

    void paymentStart(String productId);
}
