/*
 * Routes an in-app purchase either to an app-store billing module or to a web payment dialog,
 * based on a pay mode and a stored flag. detectStore picks the first registered store provider,
 * sets the channel label used in error reports, and connects that module. pay adds account data
 * and then, on the main thread, shows a choice dialog, opens the web dialog or takes the store
 * path. The store path checks the param and module readiness, fetches the local price, asks the
 * server for an order id, checks the returned product id, and finally starts the module's payment
 * on the main thread. The singleton holds this state; paymentModule stays null until detectStore
 * runs, so store payments fail before then.
 */
package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentManager {
    /**
     * Generated once per class load and sent with every error report from this class, so all
     * reports from one run share the same id.
     */
    public static final String SESSION_ID = UUID.randomUUID().toString();
    /**
     * Only read in pay; when isTPaymentOpen is true, any value other than 1 or 2 takes the
     * web-only path just as 0 does.
     */
    private int payMode;  // 0-taiwan 1-store 2-all

    private List<String> productIds;
    /**
     * Set true when the product request starts and false when it succeeds or fails; getProductIds
     * checks it so that no second load starts while one is running.
     */
    private boolean fetchingProducts = false;

    private PaymentModule paymentModule;
    private PaymentListener listener;
    private StoreType storeType;
    /**
     * Overwritten by detectStore; used as the channel in error reports and to decide whether an
     * empty currency code aborts the order.
     */
    private String channel = "google-play";
    /**
     * Read once in init and true only when the stored "isOpenTPayment" value is exactly "1".
     */
    private boolean isTPaymentOpen;

    /**
     * Each name() also serves as the key for looking up the provider in ModuleRegistry.
     */
    public enum StoreType {
        GoogleIab, OneStoreIab, HwIap, Oppo, Samsung, QooIap
    }


    /**
     * Asks the server to create an order for param; only on resultCode 200 with a matching product
     * id is the order id stored and the store payment started, otherwise the listener gets
     * paymentFailed.
     */
    private void requestOrder(final PaymentParam param) {
        HttpRequest request = ApiUrls.createOrder(param, ApplicationHolder.getAppContext());
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {
                SdkLog.log("Start getting order id");
            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {
                if (response.optInt("resultCode") == 200) {
                    JSONObject data = response.optJSONObject("data");

                    String orderId = data.optString("tradeId");
                    String productId = data.optString("productId");
                    // Rejects a reply for a different product, e.g. pending "gem_100" but received
                    // "gem_500": the payment never starts, and the error report is sent only if a
                    // listener is set.
                    if (!param.getProductId().equals(productId)) {
                        String msg = String.format("正在进行交易的商品id不一致 Pending Id %s and Received id %s", param.getProductId(), productId);
                        SdkLog.log(msg);
                        if (listener != null) {
                            listener.paymentFailed(msg);
                            ApiUrls.reportError(SESSION_ID, msg, channel).start();
                        }
                        return;
                    }
                    // The module reads the order id from param when startPayment runs.
                    param.setOrderId(orderId);
                    // call ui thread for payment
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            paymentModule.startPayment(param);
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.paymentFailed(response.optString("message"));
                        ApiUrls.reportError(SESSION_ID, response.optString("message"), channel).start();
                    }
                }
            }

            @Override
            public void onRequestError(HttpRequest request, Exception e) {
                if (listener != null) {
                    listener.paymentFailed(e.getLocalizedMessage());
                }
                e.printStackTrace();
                // Unlike the branches above, this report is sent whether or not a listener is set.
                ApiUrls.reportError(SESSION_ID, "Failed to get order id_" + e.getLocalizedMessage(), channel).start();
            }
        });
        request.start();
    }

    /**
     * fetchPrice answers through a callback; the currency code and amount are stored on the param
     * before the order request, so the server receives the store's local price.
     */
    private void requestOrderWithCurrency(PaymentParam param) {
        final PaymentParam paymentParam = param;
        paymentModule.fetchPrice(param.getProductId(), new CurrencyCallback() {
            @Override
            public void onCurrencyResult(String currencyCode, String amount) {
                // On google-play an empty or null currency code stops the purchase with only a
                // report and no listener callback; other channels go on to order with an empty
                // code.
                if (TextUtils.isEmpty(currencyCode) && channel.equals("google-play")) {
                    SdkLog.log("Failed to get currency code from google iab:" + paymentParam.getProductId());
                    ApiUrls.reportError(SESSION_ID, "Failed to get currency code from google iab:" + paymentParam.getProductId(), channel).start();
                    return;
                }
                paymentParam.setOriginalCurrencyCode(currencyCode);
                paymentParam.setOriginalAmount(amount);
                requestOrder(paymentParam);
            }
        });
    }

    public PaymentModule getPaymentModule() {
        return paymentModule;
    }

    /**
     * 查询当前设备上available的支付平台
     */
    public void detectStore() {
        // Starts the product list request alongside store detection.
        loadProductIds();

        // The order of checks sets the priority: OneStore, Huawei, Oppo, Samsung, Qoo; Google is
        // the fallback even when no Google provider is registered, and the lookup below then
        // returns null.
        if (ModuleRegistry.getInstance().getProvider(StoreType.OneStoreIab.name()) != null) {
            storeType = StoreType.OneStoreIab;
            channel = "onestore";
        } else if (ModuleRegistry.getInstance().getProvider(StoreType.HwIap.name()) != null) {
            storeType = StoreType.HwIap;
            channel = "huawei";
        } else if (ModuleRegistry.getInstance().getProvider(StoreType.Oppo.name()) != null) {
            storeType = StoreType.Oppo;
            channel = "oppo";
        } else if (ModuleRegistry.getInstance().getProvider(StoreType.Samsung.name()) != null) {
            storeType = StoreType.Samsung;
            channel = "samsung";
        } else if (ModuleRegistry.getInstance().getProvider(StoreType.QooIap.name()) != null) {
            storeType = StoreType.QooIap;
            channel = "qoo";
        } else {
            storeType = StoreType.GoogleIab;
            channel = "google-play";
        }

        Log.e("Nimbus", "Pay with " + storeType.name());

        paymentModule = ModuleRegistry.getInstance().getProvider(storeType.name());

        // With no module, every later store payment fails in payWithStore with "Payment modular is
        // setup improperly".
        if (paymentModule == null) {
            ApiUrls.reportError(SESSION_ID, "Pay module: " + storeType.name() + " is not initialized", channel).start();
        } else {
            paymentModule.connect();
        }

    }

    public List<String> getProductIds() {
        // Returns the current list at once, possibly still empty; a reload starts only when the
        // list is empty and no request is running.
        if ((productIds == null || productIds.isEmpty()) && !fetchingProducts) {
            SdkLog.log("products is empty");
            loadProductIds();
        }
        return productIds;
    }

    private void loadProductIds() {
        // A null or non-empty list is replaced by a fresh one, while an existing empty list is
        // reused.
        if (productIds == null || !productIds.isEmpty())
            productIds = new ArrayList<>();

        HttpRequest request = ApiUrls.getProductList();
        request.setCallback(new HttpCallback() {

            @Override
            public void onRequestStart(HttpRequest request) {
                fetchingProducts = true;
            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {
                fetchingProducts = false;

                if (response.optInt("resultCode") == 200) {
                    // A list already filled, for example by an earlier response, is kept and this
                    // response is ignored.
                    if (!productIds.isEmpty()) return;
                    JSONArray array = response.optJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        String productId = array.optJSONObject(i).optString("product_id");
                        // Entries with a missing or empty "product_id" are skipped.
                        if (!TextUtils.isEmpty(productId)) productIds.add(productId);
                    }
                }
            }

            @Override
            public void onRequestError(HttpRequest request, Exception e) {
                e.printStackTrace();
                fetchingProducts =false;
            }
        });
        request.start();
    }

    /**
     * 添加用户账户系统相关的数据
     */
    public static PaymentParam attachUserInfo(PaymentParam param) {
        // Fills the given param in place from DataManager and returns that same object.
        DataManager manager = DataManager.getInstance();
        param.setAccountId(manager.getAccountId());
        param.setServerId(manager.getServerId());
        param.setServerName(manager.getServerName());
        param.setRoleId(manager.getRoleId());
        param.setRoleName(manager.getRoleName());
        return param;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading keeps
     * that creation thread-safe.
     */
    static class SingletonHolder {
        private static final PaymentManager INSTANCE = new PaymentManager();
    }

    // 单例
    public static PaymentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 连续充值，针对充值成功时返回的累积充值金额，是否触发额外自定义事件.
     */
    public void trackSumAmountEvents(JSONObject response) {
        // Example: stored list {"vip_1":100,"vip_2":500} and sum_amount "300": only vip_1 passes,
        // and if no "vip_1" pref exists yet, event vip_1 is tracked with map {vip_1: vip_1} and
        // then marked "tracked", so it never fires again.
        JSONObject data = response.optJSONObject("data");
        if (data == null) return;

        String sumAmountStr = data.optString("sum_amount");
        if (sumAmountStr == null) return;


        String eventListStr = SharedPrefs.getString("sumAmountEventList");
        if (TextUtils.isEmpty(eventListStr)) return;

        try {
            float sumAmount = Float.parseFloat(sumAmountStr);

            JSONObject allEvents = new JSONObject(eventListStr);

            List<String> reachedList = new ArrayList<>();
            Iterator<String> it = allEvents.keys();
            while (it.hasNext()) {
                String key = it.next();

                // The test is strict, so a sum equal to the threshold does not trigger; a
                // non-numeric threshold defaults to 99999999 and is practically never reached.
                if (allEvents.optDouble(key, 99999999) < sumAmount) {
                    String value = SharedPrefs.getString(key);
                    if (value == null) {
                        // 未上报过事件
                        reachedList.add(key);
                    }
                }
            }

            if (reachedList.isEmpty()) return;


            for (String key : reachedList) {
                // eventName以eventKey命名
                Map<String, Object> map = new HashMap<>();
                map.put(key, key);
                DataManager.getInstance().trackEvent(key, map);

                SharedPrefs.putString(key, "tracked");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Web payment on the current activity: a failure maps to paymentFailed and closing the dialog
     * to otherPaymentFinish; paymentStart is not sent on this path.
     */
    private void payWithOther(PaymentParam param) {
        PaymentWebDialog.open(ApplicationHolder.getCurrentActivity(), param, new PaymentWebDialog.PaymentCallback() {
            @Override
            public void onFailed(String message) {
                if (listener != null) listener.paymentFailed(message);
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.otherPaymentFinish();
            }
        });

    }

    /**
     * Checks run in order (null param, empty product id, module missing or not ready), and each
     * failure is both reported and passed to the listener.
     */
    private void payWithStore(PaymentParam param) {
        if (param == null) {
            SdkLog.log("Payment failed without payment param");
            ApiUrls.reportError(SESSION_ID, "Payment param is null", channel).start();

            if (listener != null) {
                listener.paymentFailed("Payment param is null");
            }
            return;
        }

        if (TextUtils.isEmpty(param.getProductId())) {
            SdkLog.log("Payment product id is empty");
            ApiUrls.reportError(SESSION_ID, "Payment product id is empty", channel).start();

            if (listener != null) {
                listener.paymentFailed("Payment product id is empty");
            }
            return;
        }

        // paymentStart fires before the price fetch, so a listener can see paymentStart followed
        // by paymentFailed.
        if (paymentModule != null && paymentModule.isReady()) {
            if (listener != null) {
                listener.paymentStart(param.getProductId());
            }
            requestOrderWithCurrency(param);
        } else {
            SdkLog.log("Failure paying with IAB");
            if (listener != null)
                listener.paymentFailed(paymentModule == null ? "Payment modular is setup improperly" : "Payment service is initialized unsuccessfully");

            ApiUrls.reportError(SESSION_ID, paymentModule == null ? "Payment modular is setup improperly" : "Payment service is initialized unsuccessfully", channel).start();
        }
    }

    /**
     * detectStore does not pass the listener to the module it picks, so the module receives it
     * only if this is called after detectStore.
     */
    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
        if (paymentModule != null) paymentModule.setPaymentListener(listener);
    }

    /**
     * A null activity ends silently with no listener callback; otherwise the three buttons lead to
     * cancel (reported as "Payment Canceled"), the store path or the web path.
     */
    private void showPayDialog(final PaymentParam param) {
        Activity activity = ApplicationHolder.getCurrentActivity();
        if (activity == null) {
            SdkLog.log("Failure showing PayDialog with null activity");
            return;
        }
        // Theme id 0 uses the activity's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setMessage(ResourceUtil.getString(activity.getApplicationContext(), "quatetia_payment_select_msg"));
        builder.setNeutralButton(ResourceUtil.getString(activity.getApplicationContext(), "quatetia_payment_option_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.paymentFailed("Payment Canceled");
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(activity.getApplicationContext(), "quatetia_payment_option_store"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithStore(param);
            }
        });

        builder.setPositiveButton(ResourceUtil.getString(activity.getApplicationContext(), "quatetia_payment_option_other"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithOther(param);
            }
        });
        builder.show();
    }

    /**
     * Without this call payMode stays 0 and isTPaymentOpen stays false, so pay always takes the
     * store path.
     */
    public void init(int payMode) {
        this.isTPaymentOpen = "1".equals(SharedPrefs.getString("isOpenTPayment"));
        this.payMode = payMode;
    }

    /**
     * User info is attached on the calling thread; then, on the main thread, isTPaymentOpen with
     * payMode 2 shows the choice dialog, isTPaymentOpen with payMode 0 opens the web dialog, and
     * every other case goes to the store.
     */
    public void pay(final PaymentParam param) {
        final PaymentParam attachedParam = PaymentManager.attachUserInfo(param);

        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isTPaymentOpen && payMode != 1) {
                    // 台灣支付接口开通，payMode为台湾或者两者都显示
                    if (payMode == 2) {
                        //两者都显示
                        showPayDialog(attachedParam);
                    } else {
                        // 只显示台湾
                        payWithOther(attachedParam);
                    }
                } else {
                    // 台灣支付接口未开通，或payMode为商店
                    payWithStore(attachedParam);
                }
            }
        });
    }

    /**
     * Forwards activity results to the selected module, and does nothing before detectStore has
     * set one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentModule != null) {
            paymentModule.onActivityResult(requestCode, resultCode, data);
        }
    }
}
