/*
 * Part of the SDK backend stand-in (see BackendServer): the start (ipc, install tracking) and the
 * reports every event sends.
 */
package backend;

import org.json.JSONObject;

import java.util.Iterator;

class CoreRoutes {

    /** Calls whose address the ipc answer hands out, each at the path of its name. */
    static final String[] CALLS = {
            "trackingInstall", "getUrl", "enterGame", "createRole", "selectServer", "report", "event2",
            "adEvent", "adRevenue", "adReward", "productList", "createOrder", "validatePurchase", "payment",
            "partnerPayment", "payReport", "gift", "vipUrl", "guestLogin", "tokenLogin", "thirdLogin", "bind",
            "deleteAccount", "tppUrl", "popup", "translate", "cafeUrl"
    };

    static void register(final BackendServer server) {
        try {
            server.settings.put("appId", "YOUR_APP_ID")
                    .put("FBid", "1234567890")
                    .put("FBclientToken", "fb-client-token")
                    .put("FBServiceType", "1")
                    .put("isOpenTPayment", "0")
                    .put("isOpenGamotaPayment", "0")
                    .put("payType", 1)
                    .put("sumAmountEventList", "")
                    .put("level-event-list", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("ipc", (payload, upload) -> {
            String appId = server.settings.optString("appId");
            if (!appId.equals(payload.optString("appId"))) {
                return BackendServer.fail(403, "unknown app " + payload.optString("appId"));
            }
            JSONObject urls = new JSONObject();
            for (String call : CALLS) {
                urls.put(call, server.url(call));
            }
            urls.put("isTrackingReport", 1);
            JSONObject data = new JSONObject()
                    .put("json", urls)
                    .put("upload_url", server.url("upload"))
                    .put("CSAOnline", server.url("page/customer-service"))
                    .put("CSAMessageUnreadCount", server.url("unread"))
                    .put("CSAOnlineUploadImg", server.url("upload"))
                    .put("vipClubUrl", server.url("page/vip-club"));
            Iterator<String> keys = server.settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, server.settings.get(key));
            }
            return BackendServer.ok(data);
        });
        BackendServer.Route recorded = (payload, upload) -> BackendServer.ok(new JSONObject());
        for (String call : new String[]{"trackingInstall", "report", "event2", "createRole", "selectServer", "payReport", "gift"}) {
            server.route(call, recorded);
        }
        server.route("enterGame", (payload, upload) ->
                BackendServer.ok(new JSONObject().put("type", server.settings.optInt("payType"))));
    }
}
