package quatetia;

import android.os.Bundle;

/**
 * Event tracker module that receives every tracked event and purchase.
 */
public interface Tracker {

    void logEvent(String name, Bundle params);

    void logPurchase(double amount, String currency);
}
