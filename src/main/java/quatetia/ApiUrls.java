/*
 * Builds, without starting, an HttpRequest for each server call the SDK makes. Most factories look
 * up their address by a config key through SharedPrefs.getUrlConfig and tag the request with that
 * key unless a tag is given. The ipc request instead takes its address from an app string
 * resource, and the unread-count request takes it from a stored preference. The parameters go into
 * a map that HttpRequest.buildJson merges after the session fields, and the tag becomes the
 * "action" value. Callers then set a callback and call start().
 */
package quatetia;

import android.content.Context;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every request the SDK makes. The ipc address is the app setting quatetia_ipc_url; the ipc answer
 * stores the addresses of all other calls, read back through SharedPrefs.getUrlConfig.
 */
public class ApiUrls {

    /**
     * The address comes from the stored URL config under the key, and the tag becomes the
     * payload's "action" field when HttpRequest runs.
     */
    private static HttpRequest request(String key, Map<String, ?> params, String tag) {
        HttpRequest request = new HttpRequest(SharedPrefs.getUrlConfig(key), params);
        request.setTag(tag);
        return request;
    }

    /**
     * This is the common case, where the config key also serves as the action:
     * request("guestLogin", ...) sends action "guestLogin".
     */
    private static HttpRequest request(String key, Map<String, ?> params) {
        return request(key, params, key);
    }

    /**
     * Pairs alternate key then value, and each key goes through String.valueOf. A trailing element
     * with no value is dropped: params("a", 1, "b") stops at i = 2 because 3 < 3 fails, giving
     * {a=1}. A repeated key overwrites the earlier value.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    /**
     * Copies each top-level field of the object; nested objects and arrays stay as JSON values.
     */
    private static Map<String, Object> params(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * Its address is the one not read from the stored config. It comes from the app resource,
     * since the ipc answer is what stores the other addresses. Both stored values default to ""
     * when nothing was saved yet.
     */
    public static HttpRequest ipcRequest() {
        Context context = ApplicationHolder.getAppContext();
        HttpRequest request = new HttpRequest(ResourceUtil.getString(context, "quatetia_ipc_url"),
                params("referrer", SharedPrefs.getString("qwradslfkjalser", ""),
                        "campaignOther", SharedPrefs.getString("campaignOther", "")));
        request.setTag("ipc");
        return request;
    }

    /**
     * The tag differs from the config key here, so the server sees action "tracking-install".
     */
    public static HttpRequest trackingInstallRequest() {
        return request("trackingInstall", params(), "tracking-install");
    }

    /**
     * All "get-url" lookups share one address and action and differ only by the type parameter;
     * for example, odmServiceUrlRequest asks for type "odm".
     */
    public static HttpRequest getRequest(String type) {
        return request("getUrl", params("type", type), "get-url");
    }

    public static HttpRequest odmServiceUrlRequest() {
        return getRequest("odm");
    }

    /**
     * The config key is enterGame, but the action sent is "tracking-open-server"; roleLevel is
     * boxed into an Integer in the map.
     */
    public static HttpRequest enterGameRequest(int roleLevel) {
        return request("enterGame", params("roleLevel", roleLevel), "tracking-open-server");
    }

    public static HttpRequest createRoleRequest() {
        return request("createRole", params());
    }

    public static HttpRequest selectServerRequest() {
        return request("selectServer", params());
    }

    /**
     * The attributes travel as one nested JSON object under "attributes" and are not merged into
     * the top level. A key such as "accountId" inside them therefore cannot overwrite the session
     * field that buildJson put first.
     */
    public static HttpRequest reportRequest(String name, Map<String, Object> params) {
        return request("report", params("event", name, "attributes", new JSONObject(params)));
    }

    /**
     * This has the same shape as reportRequest but is sent to the event2 address.
     */
    public static HttpRequest postEvent(String event, Map<String, Object> params) {
        return request("event2", params("event", event, "attributes", new JSONObject(params)));
    }

    public static HttpRequest createEventRequest(String event, Map<String, Object> params) {
        return request("adEvent", params("event", event, "attributes", new JSONObject(params)));
    }

    public static HttpRequest createRevenueRequest(String event, Map<String, Object> params) {
        return request("adRevenue", params("event", event, "attributes", new JSONObject(params)));
    }

    public static HttpRequest createRewardRequest(String productId, String extra) {
        return request("adReward", params("productId", productId, "extra", extra));
    }

    public static HttpRequest getProductList() {
        return request("productList", params());
    }

    /**
     * Each field of param.toJSON() becomes a top-level payload entry. buildJson copies these after
     * the session fields, so a field with the same name as a session value replaces it.
     */
    public static HttpRequest createOrder(PaymentParam param, Context context) {
        return request("createOrder", params(param.toJSON()));
    }

    /**
     * restore is put after the copy, so it wins over any restore field that param.toJSON() already
     * had.
     */
    public static HttpRequest validatePurchase(PaymentParam param, String restore) {
        Map<String, Object> map = params(param.toJSON());
        map.put("restore", restore);
        return request("validatePurchase", map);
    }

    public static HttpRequest paymentRequest(PaymentParam param) {
        return request("payment", params(param.toJSON()));
    }

    /**
     * partnerAppId is the app id that CallbackHub.initSdk gave ModuleRegistry.
     */
    public static HttpRequest partnerPaymentRequest(PaymentParam param) {
        Map<String, Object> map = params(param.toJSON());
        map.put("partnerAppId", ModuleRegistry.getInstance().getAppId());
        return request("partnerPayment", map);
    }

    /**
     * The five pay reports share one address and action, and "kind" tells them apart. The "id"
     * slot holds the session id for errors and the order id for the others.
     */
    public static HttpRequest reportError(String sessionId, String message, String channel) {
        return payReport("error", sessionId, message, channel);
    }

    public static HttpRequest reportEvent(String orderId, String message, String channel) {
        return payReport("event", orderId, message, channel);
    }

    public static HttpRequest reportFailure(String orderId, String message, String channel) {
        return payReport("failure", orderId, message, channel);
    }

    public static HttpRequest reportSuccess(String orderId, String message, String channel) {
        return payReport("success", orderId, message, channel);
    }

    public static HttpRequest reportValidated(String orderId, String message, String channel) {
        return payReport("validated", orderId, message, channel);
    }

    private static HttpRequest payReport(String kind, String id, String message, String channel) {
        return request("payReport", params("kind", kind, "id", id, "message", message, "channel", channel));
    }

    public static HttpRequest reportGift(String productId, String purchaseToken) {
        return request("gift", params("productId", productId, "purchaseToken", purchaseToken));
    }

    public static HttpRequest getVipUrl() {
        return request("vipUrl", params());
    }

    public static HttpRequest guestLoginRequest() {
        return request("guestLogin", params());
    }

    public static HttpRequest tokenLoginRequest(String accountId, String token) {
        return request("tokenLogin", params("accountId", accountId, "token", token));
    }

    public static HttpRequest thirdLoginRequest(String thirdType, String thirdId, String thirdToken) {
        return request("thirdLogin", params("thirdType", thirdType, "thirdId", thirdId, "thirdToken", thirdToken));
    }

    public static HttpRequest bindRequest(String thirdType, String thirdId, String thirdToken) {
        return request("bind", params("thirdType", thirdType, "thirdId", thirdId, "thirdToken", thirdToken));
    }

    public static HttpRequest deleteAccountRequest() {
        return request("deleteAccount", params());
    }

    /**
     * CallbackHub.getTppUrl runs the parameter through PaymentManager.attachUserInfo before
     * calling this.
     */
    public static HttpRequest tppUrlRequest(PaymentParam param) {
        return request("tppUrl", params(param.toJSON()));
    }

    public static HttpRequest popupRequest(String level) {
        return request("popup", params("level", level));
    }

    public static HttpRequest translateRequest(String source, String from, String to) {
        return request("translate", params("source", source, "from", from, "to", to));
    }

    /**
     * Like ipcRequest, this skips getUrlConfig: the address is the plain stored
     * CSAMessageUnreadCount string, or "" when none is stored.
     */
    public static HttpRequest unreadCountRequest() {
        HttpRequest request = new HttpRequest(SharedPrefs.getString("CSAMessageUnreadCount", ""), params());
        request.setTag("unread");
        return request;
    }
}
