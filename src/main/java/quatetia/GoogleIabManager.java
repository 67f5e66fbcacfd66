package quatetia;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;
import com.quatetia.sdk.util.UtilActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleIabManager {
    public static final String storeName = UtilActivity.PayChannel.GoogleIab.name();
    private BillingClient billingClient;
    private PaymentListener paymentListener;
    private PaymentParam currentParam;
    private Purchase pendingPurchase;
    /**
     * Maps product id to whether a purchase of it is in progress; any true value blocks new
     * payments and the unconsumed-purchase query, so every failure path resets its entry to false.
     */
    private HashMap<String, Boolean> orderStates = new HashMap<>();
    /**
     * Product id to a map with "currencyCode" and "amount" keys, filled by cacheProductDetails
     * from the bulk details query.
     */
    private final Map<String, Map<String, String>> productPrices = new HashMap<>();
    /**
     * Product details by product id, filled by the bulk query and by single-product queries, and
     * read before launching a billing flow.
     */
    private final Map<String, ProductDetails> productDetailsCache = new HashMap<>();

    /**
     * Response code of the last setup failure that was reported, so the same failure code is
     * reported only once in a row; the starting value lets the first failure through.
     */
    private int lastSetupErrorCode = -100;

    private final BillingClientStateListener connectionListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // On success both startup queries run: pending purchases left from earlier sessions
            // are picked up first, and prices are loaded for the catalogue.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SdkLog.log("Setup Google IAB success");
                queryUnconsumedPurchases();
                queryProductDetails();
            } else {
                SdkLog.log("Setup Google IAB failure " + billingResult.getDebugMessage());
                // Setup failures for unsupported features or unavailable billing return silently,
                // with no listener call and no report.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    return;
                }
                // While the client is still connecting, a failure is not reported, since another
                // setup result is still to come.
                if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    return;
                }
                if (lastSetupErrorCode == billingResult.getResponseCode()) {
                    return;
                }
                if (paymentListener != null) {
                    paymentListener.setupHelperFailed(billingResult.getDebugMessage());
                }
                // Reported only when the code differs from the last reported one; e.g. two
                // SERVICE_UNAVAILABLE results in a row yield one report, and a different code
                // after them yields another.
                ApiUrls.reportEvent(PaymentManager.SESSION_ID, "billing_client_init_failure: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage(),"google-play").start();
                lastSetupErrorCode=billingResult.getResponseCode();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            SdkLog.log("Google IAB connection cut down, tried to reconnect");
            ThreadUtil.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reconnects after a short delay, and only when the client is DISCONNECTED or
                    // CLOSED, so a connection that is already being set up is not started twice.
                    if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED
                            || billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
                        billingClient.startConnection(connectionListener);
                    }
                }
            }, 10);
        }
    };

    private final PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            // A failed result with no current order is dropped without any report; with an order,
            // its product is marked idle and the listener hears the failure before the code is
            // examined below.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (currentParam == null) {
                    return;
                }
                orderStates.put(currentParam.getProductId(), false);
                if (paymentListener != null) {
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
                }
            }

            // Each purchase is matched to its saved order in restoreOrder, where it is validated
            // and then consumed.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    restoreOrder(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && currentParam != null) {
                ApiUrls.reportFailure(currentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                queryUnconsumedPurchases();
            } else {
                if (currentParam != null) {
                    ApiUrls.reportFailure(currentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                }
                SdkLog.log(String.format("Purchase update error code : %d, msg: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };

    private final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // The saved order is looked up by purchase token before checking the result, so both
            // the success and the failure path can name the order.
            PaymentParam param = findOrderByToken(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (param != null) {
                    SdkLog.log("Successfully consumed " + param.getOrderId());
                    // The saved order is removed once consumed, so handlePurchases will not match
                    // or validate the same purchase again.
                    removeOrder(param.getOrderId());
                    // An empty order id marks a pre-registration gift set up by processGiftOrder;
                    // it is tracked as a gift event and not as revenue, and this return also skips
                    // the orderStates reset at the end.
                    if (TextUtils.isEmpty(param.getOrderId())) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("gift", "pre-register");
                        DataManager.getInstance().trackEvent("gift", map);
                        return;
                    } else {
                        try {
                            // Revenue is tracked in the store's own price and currency captured in
                            // restoreOrder; if that amount is missing or fails to parse, the
                            // order's requested amount and currency are used instead.
                            DataManager.getInstance().trackPurchase(Double.parseDouble(param.getOriginalAmount()), param.getOriginalCurrencyCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                            DataManager.getInstance().trackPurchase(Double.parseDouble(param.getAmount()), param.getCurrencyCode());
                        }

                        ApiUrls.reportSuccess(param.getOrderId(), param.toJSON().toString(), "google-play").start();
                    }
                }
            } else {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
                }
                if (param != null) {
                    ApiUrls.reportFailure(param.getOrderId(), "Consuming failed, " + billingResult.getDebugMessage(), "google-play").start();
                }
            }

            // Clears the in-progress mark for the current order's product after any consume
            // result, whichever purchase was consumed.
            if (currentParam != null) {
                orderStates.put(currentParam.getProductId(), false);
            }
        }
    };

    private GoogleIabManager() {}

    /**
     * Bulk-loads details for every product id that PaymentManager knows; while that list is still
     * empty, the query is retried after a short delay until ids are available.
     */
    private void queryProductDetails() {
        if (PaymentManager.getInstance().getProductIds().isEmpty()) {
            ThreadUtil.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    queryProductDetails();
                }
            }, 10);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String id : PaymentManager.getInstance().getProductIds()) {
            try {
                // An id that the product builder rejects is skipped, so one bad id does not stop
                // the query for the rest.
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            } catch (Exception e) {
            }
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    cacheProductDetails(billingResult, productDetailsList);
                }
        );
    }

    /**
     * Reads the saved orders back from the JSON list in shared preferences; it returns null when
     * nothing has been stored yet, which every caller checks.
     */
    private List<PaymentParam> loadOrders() {
        String orderJson = SharedPrefs.getString(GOOGLE_ORDERS, null);
        return JsonUtil.fromJson(orderJson, new TypeToken<List<PaymentParam>>() {
        }.getType());

    }

    /**
     * Runs after a role is created and pairs a held pre-registration gift with a user-tagged order
     * so that it can be validated and consumed.
     */
    public void processGiftOrder() {
        //gift from google
        PaymentParam cachedGiftOrder = pendingPurchase == null ? null : findOrderByToken(pendingPurchase.getPurchaseToken());
        // If the held gift's token already belongs to a saved order, validation has already been
        // set up for it and must not start again here.
        if (cachedGiftOrder != null) {
            SdkLog.log("有缓存补单信息，不允许主动调用验证消费");
            return;
        }

        // A saved placeholder order with the fixed id "pre-registration_order" records that a role
        // has been created before; its absence means this is the first role.
        PaymentParam param = findOrderById("pre-registration_order");
        if (param == null) {
            //第一次创角色
            PaymentParam firstOrder = PaymentManager.attachUserInfo(new PaymentParam("", "0", "USD", ""));
            firstOrder.setOrderId("pre-registration_order");
            saveOrder(firstOrder);
            SdkLog.log("第一次创角色，缓存首位创角色信息");
            if (pendingPurchase != null) {
                //补消费奖励
                firstOrder.setProductId(pendingPurchase.getProducts().get(0));
                firstOrder.setExtra(pendingPurchase.getProducts().get(0));
                // The order id is cleared so that consumeListener treats the result as a gift, and
                // the token is stored so that findOrderByToken can match this order on later
                // queries.
                firstOrder.setOrderId("");
                firstOrder.setToken(pendingPurchase.getPurchaseToken());
                firstOrder.setPayload("");
                // The transaction id is "gift" followed by the MD5 of the purchase token, so the
                // same gift always gives the same transaction id.
                firstOrder.setTransactionId("gift" + EncryptUtil.md5(pendingPurchase.getPurchaseToken()));
                validateWithServer(pendingPurchase, firstOrder, "true");
                saveOrder(firstOrder);
                SdkLog.log("第一次创角色并验证消费奖励， 缓存补单信息");
            } else {
                SdkLog.log("第一次创角色，没有订单消费奖励， 已缓存补单信息");
            }
        } else {
            SdkLog.log("第n次创角色，根据是否有订单来验证消费奖励");
            // On later roles the existing placeholder is rewritten the same way, but only when a
            // gift is being held.
            if (pendingPurchase != null) {
                //补消费奖励
                param.setProductId(pendingPurchase.getProducts().get(0));
                param.setExtra(pendingPurchase.getProducts().get(0));
                param.setOrderId("");
                param.setToken(pendingPurchase.getPurchaseToken());
                param.setPayload("");
                param.setTransactionId("gift" + EncryptUtil.md5(pendingPurchase.getPurchaseToken()));
                validateWithServer(pendingPurchase, param, "true");
                saveOrder(param);
                SdkLog.log("第n次创角色，收到奖励订单。验证消费奖励，缓存补单信息");
            }

            SdkLog.log("第n次创角色，验证消费奖励finish");
        }

    }

    /**
     * Asks Play for purchases not yet consumed and passes them to handlePurchases; it does nothing
     * when the client is not ready, when a query is already running, or while any product has a
     * purchase in progress.
     */
    public void queryUnconsumedPurchases() {
        if (billingClient==null||!billingClient.isReady()){
            return;
        }
        if (checkingUnconsumed) {
            return;
        }
        if (hasPurchasingOrder("")) {
            // still purchasing
            return;
        }
        // Set before the async query and cleared in its callback whatever the result, so at most
        // one query runs at a time.
        checkingUnconsumed = true;

        SdkLog.log("Checking unconsumed purchases");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // An empty list or a non-OK result only clears the flag.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                            handlePurchases(list);
                        }
                        checkingUnconsumed = false;
                    }
                });
    }

    /**
     * Builds a new billing client with pending one-time purchases enabled and
     * purchaseUpdateListener as the receiver of purchase results, then starts the connection whose
     * outcome goes to connectionListener.
     */
    public void connect() {
        billingClient = BillingClient.newBuilder(ApplicationHolder.getAppContext())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(purchaseUpdateListener).build();
        billingClient.startConnection(connectionListener);
    }

    public Map<String, Map<String, String>> getProductPrices() {
        // Returns null rather than an empty map until at least one price has been cached, so
        // callers must check for null.
        if (productPrices.isEmpty()) {
            return null;
        }
        return productPrices;
    }

    /**
     * Looks at all tracked products rather than only the given one, so any purchase in progress
     * counts.
     */
    private Boolean hasPurchasingOrder(String order) {
        if (orderStates == null) {
            return false;
        }
        Collection<Boolean> p = orderStates.values();
        return p.contains(true);
    }

    private boolean checkingUnconsumed = false;
    /**
     * Shared preferences key holding the JSON list of saved orders.
     */
    private static final String GOOGLE_ORDERS = "gOrders";

    public boolean isBillingReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Loads the whole list, drops any entry with the same order id, appends the new order and
     * writes the list back; an order with an empty id finds no match, so it is appended alongside
     * any existing entries.
     */
    private void saveOrder(PaymentParam order) {
        List<PaymentParam> orders = loadOrders();
        if (orders == null) {
            orders = new ArrayList<>();
        }
        PaymentParam param = findOrderById(order.getOrderId());
        if (!orders.isEmpty() && param != null) {
            orders.removeIf(saved -> param.getOrderId().equals(saved.getOrderId()));
        }
        orders.add(order);
        SharedPrefs.putString(GOOGLE_ORDERS, JsonUtil.toJson(orders));
    }

    /**
     * Removes only the first entry with this order id, and rewrites storage only when something
     * was removed.
     */
    private void removeOrder(String orderId) {
        List<PaymentParam> orders = loadOrders();
        if (orders == null) {
            return;
        }
        boolean removed = false;
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.get(i).getOrderId())) {
                orders.remove(i);
                removed = true;
                break;
            }
        }
        if (removed) {
            SharedPrefs.putString(GOOGLE_ORDERS, JsonUtil.toJson(orders));
        }
    }

    public static GoogleIabManager getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily
        // and just once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gives cached details directly; otherwise it starts a single-product query that delivers its
     * result to the callback asynchronously.
     */
    public void fetchProductDetails(String productId, ProductDetailsCallback callback) {
        ProductDetails details = productDetailsCache.get(productId);
        try {
            if (details != null) {
                callback.onProductDetails(details);
            } else {
                requestProductDetails(productId, callback);
                // It might not fetch product details at the moment

            }
        } catch (Exception e) {
        }
        callback.onProductDetails(null);
    }

    /**
     * Consume the existing purchase with the given Purchase data items returned from IAP result listener
     */
    private void consumePurchase(Purchase purchase) {
        // Consuming by token lets the same product be bought again; the result goes to
        // consumeListener, which finds the saved order by this same token.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    private PaymentParam findOrderByToken(String token) {
        List<PaymentParam> orders = loadOrders();
        // A null store or an empty token returns null, so purchases without a token never match an
        // order.
        if (orders == null || TextUtils.isEmpty(token)) {
            return null;
        }

        for (PaymentParam param : orders) {
            if (token.equals(param.getToken())) {
                return param;
            }
        }
        return null;
    }

    public void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    /**
     * Fills both caches from a bulk query; a failed result or an empty list leaves them unchanged.
     */
    private void cacheProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            SdkLog.log("Querying product detail info failure:" + billingResult.getDebugMessage());
            return;

        }

        if (productDetailsList.isEmpty()) {
            SdkLog.log("Querying product detail info list is empty");
            return;
        }
        for (ProductDetails details : productDetailsList) {
            // Details are cached even when the product has no one-time offer, but such products
            // get no price entry.
            productDetailsCache.put(details.getProductId(), details);

            Map<String, String> map = new HashMap<>();
            if (details.getOneTimePurchaseOfferDetails() == null) {
                continue;
            }
            map.put("currencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            // Play gives prices in micros, so the amount is divided by a million; e.g. 1990000
            // micros becomes "1.99".
            map.put("amount", String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000d / 1000d));
            productPrices.put(details.getProductId(), map);
        }

    }

    /**
     * The last step after validation: a purchase in the PURCHASED state is consumed on the main
     * thread, and any other state marks the current product idle and fails the current payment.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (currentParam != null) {
                orderStates.put(currentParam.getProductId(), false);
            }
            // The listener hears the failure only when a payment was started in this session.
            if (paymentListener != null && currentParam != null) {
                paymentListener.paymentFailed("Can not consumed purchase which is not in right state");
            }
            SdkLog.log(String.format("Can not consumed purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }

        ThreadUtil.runOnMain(() -> consumePurchase(purchase));

    }

    /**
     * Queries one product; a FEATURE_NOT_SUPPORTED result, any other error, or a missing product
     * each report an event, fail the payment and mark the product idle, while a found product is
     * cached.
     */
    private void requestProductDetails(String productId, ProductDetailsCallback callback) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Collections.singletonList(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            Log.e("Quatetia", "IAB Feature not supported ");
                            if (currentParam != null) {
                                ApiUrls.reportEvent(currentParam.getOrderId(), "IAB Feature not supported ", "google-play").start();
                            }
                            if (paymentListener != null) {
                                paymentListener.paymentFailed("IAB Feature not supported ");
                            }
                            orderStates.put(productId, false);
                            return;
                        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            SdkLog.log("Querying product detail info failure before launching billing flow again: " + billingResult.getResponseCode());
                            if (currentParam != null) {
                                ApiUrls.reportEvent(currentParam.getOrderId(), "Querying product detail info failure again before launching billing flow_" + billingResult.getDebugMessage(), "google-play").start();
                            }
                            if (paymentListener != null) {
                                paymentListener.paymentFailed("Querying product detail info failure before launching billing flow again");
                            }
                            orderStates.put(productId, false);
                            return;
                        }
                        ProductDetails details = null;
                        for (ProductDetails d : productDetailsList) {
                            if (productId.equals(d.getProductId())) {
                                details = d;
                                break;
                            }
                        }
                        // The callback receives the details, or null when the product was not in
                        // the result, before the missing case is reported.
                        callback.onProductDetails(details);
                        if (details == null) {
                            SdkLog.log("Not found target SKU detail before starting billing flow");
                            if (currentParam != null) {
                                ApiUrls.reportEvent(currentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
                            }
                            if (paymentListener != null) {
                                paymentListener.paymentFailed("Not found target SKU detail before starting billing flow");
                            }
                            orderStates.put(productId, false);
                            return;
                        } else {
                            productDetailsCache.put(productId, details);

                        }
                    }
                }
        );
    }

    private void restoreOrder(Purchase purchase) {
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PaymentParam param = findOrderById(orderId);
        if (param == null) {
            SdkLog.log("Cached order " + orderId + " is not found");
            ApiUrls.reportFailure(purchase.getAccountIdentifiers().getObfuscatedProfileId(), "Cached order is not found", "google-play").start();
            if (currentParam != null) {
                // When no saved order matches, the current order is used instead if this purchase
                // contains its product; otherwise the payment fails and the purchase is left as
                // is.
                if (purchase.getProducts().contains(currentParam.getProductId())) {
                    param = currentParam;
                }
            }
            if (param == null) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Cached order " + orderId + " is not found");
                }
                return;
            }
        }

        // The store's actual price and currency are copied onto the order so that consumeListener
        // can track revenue in them.
        ProductDetails details = productDetailsCache.get(param.getProductId());
        if (details != null) {
            param.setOriginalCurrencyCode(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            param.setOriginalAmount(String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000d / 1000d));

        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase is saved and marked but not sent to the server;
            // validateWithServer only shows the pending notice for it.
            param.setIsPending("true");
        }
        param.setToken(purchase.getPurchaseToken());
        param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        param.setTransactionId(purchase.getOrderId());
        // The token is saved with the order so that consumeListener can find it by token after
        // consuming.
        saveOrder(param);
        // The restore flag is "true" for purchases from the billing flow and "false" for those
        // found by queryUnconsumedPurchases.
        validateWithServer(purchase, param, "true");
        ApiUrls.reportValidated(orderId, param.toJSON().toString(), "google-play").start();
    }

    private PaymentParam findOrderById(String orderId) {
        List<PaymentParam> orders = loadOrders();
        // An empty order id never matches, which keeps gift orders with cleared ids out of id
        // lookups.
        if (orders == null || TextUtils.isEmpty(orderId)) {
            return null;
        }

        for (PaymentParam param : orders) {
            if (orderId.equals(param.getOrderId())) {
                return param;
            }
        }
        return null;
    }

    /**
     * Only purchases in the PURCHASED state go to the server; on an accepted result the purchase
     * is consumed and the listener told of success.
     */
    private void validateWithServer(final Purchase purchase, final PaymentParam param, String restore) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // A pending purchase during an active payment is reported to the game as success, with
            // a pending notice shown shortly after; outside an active payment it is only logged.
            if (currentParam != null && paymentListener != null) {
                paymentListener.paymentSuccess(param.getProductId());
                ThreadUtil.runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationHolder.getAppContext(), ResourceUtil.getString(ApplicationHolder.getAppContext(), "quatetia_payment_pending"), Toast.LENGTH_SHORT).show();
                    }
                }, 1);
            }
            orderStates.put(param.getProductId(), false);
            SdkLog.log(String.format("Can not validate purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }
        HttpRequest request = ApiUrls.validatePurchase(param, restore);
        // Tags the request with the order id.
        request.setTag(param.getOrderId());
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {
                SdkLog.log("start validating purchase " + param.getOrderId());
            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {

                int code = response.optInt("resultCode");
                // Only resultCode 200 or 40006 counts as accepted; e.g. a response with code 500
                // fails the payment, marks the product idle and reports the whole order with the
                // error.
                if (code != 200 && code != 40006) {
                    SdkLog.log("Order " + param.getOrderId() + ", payment validate failure");
                    if (paymentListener != null) {
                        paymentListener.paymentFailed("Validation error code " + code);
                    }
                    onValidateFailed("Validation error code " + code);
                    return;
                }
                SdkLog.log("Order " + param.getOrderId() + ", payment validate successs");
                // Consumption starts before the listener is told of success; its outcome arrives
                // later in consumeListener.
                handlePurchase(purchase);
                if (paymentListener != null) {
                    paymentListener.paymentSuccess(param.getProductId());
                }
                PaymentManager.getInstance().trackSumAmountEvents(response);
            }

            @Override
            public void onRequestError(HttpRequest request,  Exception e) {
                SdkLog.log("Order " + param.getOrderId() + ", payment validate failure");
                if (paymentListener != null) {
                    paymentListener.paymentFailed(e.getLocalizedMessage());
                }
                onValidateFailed(e.getLocalizedMessage());
            }

            // Shared by both failure paths: frees the product for new payments and reports the
            // order with the reason.
            private void onValidateFailed(String errMsg) {
                orderStates.put(param.getProductId(), false);
                ApiUrls.reportFailure(param.getOrderId(), param.toJSON().toString() + ", validation failed, " + errMsg, "google-play").start();
            }
        });
        request.start();
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchase.getOrderId())) {
                /**
                 * play store gift先byOid为null string
                 补单是：先存product token，创角色后，根据 product id获取extra，再走流程
                 * */
                SdkLog.log("Got Pre-registration reward");
                // A gift whose token is already on a saved order (set up by processGiftOrder) is
                // validated now; otherwise it is held until a role exists.
                PaymentParam param = findOrderByToken(purchase.getPurchaseToken());
                if (param != null) {
                    SdkLog.log("Start validate Pre-registration reward");
                    validateWithServer(purchase, param, "false");
                } else {
                    SdkLog.log("do not validate Pre-registration reward, wait util role created");
                    //第一次领补单，没创建角色，不参与补单, 后续创角色在判断是否有补单
                    pendingPurchase = purchase;
                    try {
                        //发送预注册上报
                        ApiUrls.reportGift(purchase.getProducts().get(0), pendingPurchase.getPurchaseToken()).start();
                    } catch (Exception ignored) {
                    }

                }
                continue;
            }
            // A regular purchase with no saved order is consumed directly without server
            // validation; one with a saved order is updated with its token and ids, saved, and
            // validated.
            PaymentParam param = findOrderById(orderId);
            if (param == null) {
                SdkLog.log("Cached order " + orderId + " is not found");
                handlePurchase(purchase);
            } else {
                param.setToken(purchase.getPurchaseToken());
                param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                param.setTransactionId(purchase.getOrderId());
                saveOrder(param);
                validateWithServer(purchase, param, "false");
            }
        }
    }

    static class SingletonHolder {
        public static final GoogleIabManager INSTANCE = new GoogleIabManager();
    }

    /**
     * Receives product details, or null when the product could not be found.
     */
    public interface ProductDetailsCallback {
        void onProductDetails(ProductDetails details);
    }

    /**
     * Entry point for a purchase: the product is marked in progress and the order saved before the
     * flow starts, so the purchase update can find the order by its id.
     */
    public void startPayment(PaymentParam param) {
        // Any in-progress purchase makes this call return without notice to the listener.
        if (hasPurchasingOrder(param.getProductId())) {
            return;
        }
        orderStates.put(param.getProductId(), true);
        currentParam = param;
        Activity activity =ApplicationHolder.getCurrentActivity();
        saveOrder(currentParam);
       launchPurchaseFlow(activity);
        // The start event is reported as soon as the flow is requested, before product details are
        // known.
        ApiUrls.reportEvent(param.getOrderId(), "czStart", "google-play").start();
    }

    /**
     * Reads currentParam, so startPayment must run first; without cached details, a single-product
     * query is made and the billing flow starts from its callback.
     */
    public void launchPurchaseFlow(Activity activity) {
        ProductDetails details = productDetailsCache.get(currentParam.getProductId());

        if (details == null) {
            requestProductDetails(currentParam.getProductId(), new ProductDetailsCallback() {
                @Override
                public void onProductDetails(ProductDetails details) {
                    launchBillingFlow(activity, currentParam.getProductId(), details);

                }
            });
            SdkLog.log("Not found target SKU detail before starting billing flow");
            if (currentParam != null) {
                ApiUrls.reportEvent(currentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
            }
            return;
        } else {
            launchBillingFlow(activity, currentParam.getProductId(), details);

        }
    }

    private void launchBillingFlow(Activity activity, String productId, ProductDetails details) {
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                Collections.singletonList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(details)
                                                .build()))
                        .setObfuscatedAccountId(DataManager.getInstance().getAccountId())
                        .setObfuscatedProfileId(currentParam.getOrderId())
                        .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Only a failure to open the flow is handled here; the buyer's own result arrives in
        // purchaseUpdateListener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            SdkLog.log("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            if (paymentListener != null) {
                paymentListener.paymentFailed("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            }
            orderStates.put(productId, false);
            ApiUrls.reportEvent(currentParam.getOrderId(), "Error occurred when starting billing flow, " + billingResult.getDebugMessage(), "google-play").start();
        }
    }

}
