/*
 * Part of the SDK backend stand-in (see BackendServer): the calls of one area.
 */
package backend;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

class AdRoutes {

    private static final AtomicInteger ORDERS = new AtomicInteger();

    static void register(BackendServer server) {
        BackendServer.Route recorded = (payload, upload) -> BackendServer.ok(new JSONObject());
        server.route("adEvent", recorded);
        server.route("adRevenue", recorded);
        // A reward order for a known user (account id and token): a new trade id, the product and extra echoed.
        server.route("adReward", (payload, upload) -> {
            String productId = payload.optString("productId");
            if (productId.isEmpty()) {
                return BackendServer.fail(400, "productId missing");
            }
            if (AccountRoutes.find(payload) == null) {
                return BackendServer.fail(401, "unknown user");
            }
            return BackendServer.ok(new JSONObject()
                    .put("tradeId", "AD" + payload.optString("accountId") + "-" + ORDERS.incrementAndGet())
                    .put("productId", productId)
                    .put("extra", payload.optString("extra")));
        });
    }
}
