/*
 * Part of the SDK backend stand-in (see BackendServer): payments. The server sells the products
 * below; orders echo the product asked for, web payments and the TPP link point back at the server.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PaymentRoutes {

    /** Product id and price in USD. */
    static final String[][] PRODUCTS = {{"gem_60", "0.99"}, {"gem_300", "4.99"}, {"gem_980", "14.99"}};

    static void register(final BackendServer server) {
        final Map<String, JSONObject> orders = new HashMap<>();
        final Set<String> validatedTokens = new HashSet<>();
        final Map<String, Double> sums = new HashMap<>();
        final int[] next = {1000};

        server.route("productList", (payload, upload) -> {
            JSONArray list = new JSONArray();
            for (String[] product : PRODUCTS) {
                list.put(new JSONObject().put("product_id", product[0]).put("amount", product[1]).put("currency", "USD"));
            }
            return BackendServer.ok(list);
        });
        server.route("createOrder", (payload, upload) -> {
            String productId = payload.optString("productId");
            String price = price(productId);
            if (price == null) {
                return BackendServer.fail(40001, "unknown product " + productId);
            }
            synchronized (orders) {
                String tradeId = "T" + next[0]++;
                orders.put(tradeId, payload);
                return BackendServer.ok(new JSONObject().put("tradeId", tradeId).put("productId", productId).put("amount", price));
            }
        });
        server.route("validatePurchase", (payload, upload) -> {
            String orderId = payload.optString("orderId");
            String token = payload.optString("token");
            boolean gift = orderId.isEmpty() && payload.optString("transactionId").startsWith("gift");
            synchronized (orders) {
                JSONObject order = orders.get(orderId);
                if (order == null && !gift) {
                    return BackendServer.fail(40004, "unknown order " + orderId);
                }
                if (token.isEmpty()) {
                    return BackendServer.fail(40005, "no purchase token");
                }
                if (!validatedTokens.add(token)) {
                    return BackendServer.fail(40006, "purchase already validated");
                }
                String accountId = payload.optString("accountId");
                double sum = sums.getOrDefault(accountId, 0d) + (gift ? 0 : Double.parseDouble(price(order.optString("productId"))));
                sums.put(accountId, sum);
                return BackendServer.ok(new JSONObject().put("orderId", orderId)
                        .put("productId", payload.optString("productId")).put("sum_amount", String.valueOf(sum)));
            }
        });
        BackendServer.Route payment = (payload, upload) -> {
            String productId = payload.optString("productId");
            String price = price(productId);
            if (price == null) {
                return BackendServer.fail(40001, "unknown product " + productId);
            }
            String tradeId;
            synchronized (orders) {
                tradeId = "W" + next[0]++;
                orders.put(tradeId, payload);
            }
            String url = server.url("page/pay?tradeId=" + tradeId + "&productId=" + enc(productId) + "&amount=" + price
                    + "&accountId=" + enc(payload.optString("accountId")) + "&partner=" + enc(payload.optString("partnerAppId")));
            return BackendServer.ok(new JSONObject().put("tradeId", tradeId).put("paymentUrl", url));
        };
        server.route("payment", payment);
        server.route("partnerPayment", payment);
        server.route("tppUrl", (payload, upload) -> BackendServer.ok(new JSONObject().put("url",
                server.url("page/tpp?accountId=" + enc(payload.optString("accountId")) + "&serverId="
                        + enc(payload.optString("serverId")) + "&roleId=" + enc(payload.optString("roleId"))))));
    }

    private static String price(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) {
                return product[1];
            }
        }
        return null;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
