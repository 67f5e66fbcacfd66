/*
 * Part of the SDK backend stand-in (see BackendServer): the calls of one area.
 * Accounts: a guest account per device (androidid), one per Facebook id, each with its own token;
 * token logins, binds and deletions must name an account by its id and token.
 */
package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AccountRoutes {

    private static Accounts current;

    static void register(BackendServer server) {
        final Accounts accounts = current = new Accounts();
        server.route("guestLogin", (payload, upload) -> {
            String device = payload.optString("androidid");
            if (device.isEmpty()) {
                return BackendServer.fail(400, "no device id");
            }
            return accounts.login(accounts.byDevice, device, "", 0);
        });
        server.route("thirdLogin", (payload, upload) -> {
            String thirdId = payload.optString("thirdId");
            if (thirdId.isEmpty() || payload.optString("thirdToken").isEmpty()) {
                return BackendServer.fail(400, "no third-party login");
            }
            return accounts.login(accounts.byThird, thirdId, payload.optString("thirdType"), 1);
        });
        server.route("tokenLogin", (payload, upload) -> {
            JSONObject account = accounts.find(payload);
            if (account == null) {
                return BackendServer.fail(401, "login expired, please log in again");
            }
            return BackendServer.ok(answer(account, 0, 2));
        });
        server.route("bind", (payload, upload) -> {
            synchronized (accounts) {
                JSONObject account = accounts.find(payload);
                String thirdId = payload.optString("thirdId");
                if (account == null) {
                    return BackendServer.fail(401, "login expired, please log in again");
                }
                if (thirdId.isEmpty() || payload.optString("thirdToken").isEmpty()) {
                    return BackendServer.fail(400, "no third-party login");
                }
                String owner = accounts.byThird.get(thirdId);
                if (owner != null && !owner.equals(account.optString("accountId"))) {
                    return BackendServer.fail(409, "this " + payload.optString("thirdType") + " account is bound to another account");
                }
                accounts.byThird.put(thirdId, account.optString("accountId"));
                account.put("thirdType", payload.optString("thirdType"));
                return BackendServer.ok(answer(account, 0, account.optInt("loginMethod")));
            }
        });
        server.route("deleteAccount", (payload, upload) -> {
            synchronized (accounts) {
                JSONObject account = accounts.find(payload);
                if (account == null) {
                    return BackendServer.fail(401, "login expired, please log in again");
                }
                String id = account.optString("accountId");
                accounts.byId.remove(id);
                accounts.byDevice.values().remove(id);
                accounts.byThird.values().remove(id);
                return BackendServer.ok(new JSONObject().put("accountId", id))
                        .put("message", "Account " + id + " has been deleted.");
            }
        });
    }

    /** The account the payload names by id and token, or null (ServiceRoutes keeps its ODM binds in it). */
    static JSONObject find(JSONObject payload) {
        return current.find(payload);
    }

    /** The account as SdkUser reads it, with this login's register flag and method. */
    private static JSONObject answer(JSONObject account, int isRegister, int loginMethod) throws Exception {
        return new JSONObject(account.toString()).put("isRegister", isRegister).put("loginMethod", loginMethod);
    }

    private static class Accounts {
        final Map<String, JSONObject> byId = new HashMap<>();
        final Map<String, String> byDevice = new HashMap<>();
        final Map<String, String> byThird = new HashMap<>();
        private int nextId = 100001;

        /** Logs in the account kept under key, creating it (isRegister 1) when there is none. */
        synchronized JSONObject login(Map<String, String> index, String key, String thirdType, int method) throws Exception {
            String id = index.get(key);
            if (id != null) {
                return BackendServer.ok(answer(byId.get(id), 0, method));
            }
            id = String.valueOf(nextId++);
            JSONObject account = new JSONObject().put("accountId", id).put("token", UUID.randomUUID().toString())
                    .put("email", "").put("thirdType", thirdType).put("loginMethod", method);
            byId.put(id, account);
            index.put(key, id);
            return BackendServer.ok(answer(account, 1, method));
        }

        /** The account named by the payload's accountId, when its token matches. */
        synchronized JSONObject find(JSONObject payload) {
            JSONObject account = byId.get(payload.optString("accountId"));
            return account != null && account.optString("token").equals(payload.optString("token")) ? account : null;
        }
    }
}
