/*
 * Declares what a store payment provider offers: a readiness check and connect, a nested string
 * map of prices, price lookup, purchase start, a result listener, activity-result forwarding and a
 * channel name.
 */
package quatetia;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.Map;

/**
 * A store payment provider registered in ModuleRegistry under its store name.
 */
public interface PaymentModule {

    boolean isReady();

    void connect();

    Map<String, Map<String, String>> getProductPrices();

    void launchPurchaseFlow(Activity activity);

    void startPayment(PaymentParam param);

    void fetchPrice(String id, CurrencyCallback callback);

    void setPaymentListener(PaymentListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getChannel();
}
