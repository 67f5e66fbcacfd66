package quatetia;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the SDK's tracked events. buildParams makes an event's own values; addEventParams
 * adds what every event carries: its name and time, the tracking service the ipc answer named
 * (initTracking) and the purchases tracked on this device (addPurchaseParams).
 */
public class EventParams {

    private static String trackingType = "";
    private static String trackingAppId = "";

    /**
     * The event's values keyed param1, param2, ... in the order given; numbers stay numbers.
     */
    public static Map<String, Object> buildParams(Object... values) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            params.put("param" + (i + 1), values[i]);
        }
        return params;
    }

    public static void addEventParams(String name, Map<String, Object> params) {
        params.put("eventName", name);
        params.put("eventTime", String.valueOf(System.currentTimeMillis()));
        params.put("trType", trackingType);
        params.put("trAppId", trackingAppId);
        params.put("purchaseCount", SharedPrefs.getString("eventPurchaseCount", "0"));
        params.put("lastPurchase", SharedPrefs.getString("eventLastPurchase", ""));
    }

    /**
     * Counts the purchase and keeps it as the last one, e.g. "4.99 USD"; kept across launches.
     */
    public static void addPurchaseParams(double amount, String currency) {
        int count = Integer.parseInt(SharedPrefs.getString("eventPurchaseCount", "0"));
        SharedPrefs.putString("eventPurchaseCount", String.valueOf(count + 1));
        SharedPrefs.putString("eventLastPurchase", amount + " " + currency);
    }

    /**
     * The tracking service ("af" unless the ipc answer names another) and its app id.
     */
    public static void initTracking(Application application, String trType, String trAppId) {
        trackingType = trType;
        trackingAppId = trAppId;
        SdkLog.log("tracking " + trType + " " + trAppId);
    }
}
