package com.quatetia.sdk.interf;

/**
 * Told the count of unread VIP customer-service messages.
 */
public interface VipCustomerServiceMessageCallback {

    void onNewMessageComing(int count);
}
