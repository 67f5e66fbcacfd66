/*
 * Part of the SDK backend stand-in (see BackendServer): the service calls (ODM, popups,
 * translation, VIP and cafe addresses) and the small HTML pages they point at. The ODM page is
 * where a player binds an email and a phone to the account.
 */
package backend;

import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceRoutes {

    /** VIP customer-service messages the server holds for each account id, all unread; a run may add some. */
    public static final Map<String, List<String>> vipMessages = new ConcurrentHashMap<>();

    /** The languages translate knows, and its words in each of them, in that order. */
    private static final String[] LANGUAGES = {"en", "es"};
    private static final String[][] WORDS = {
            {"hello", "hola"}, {"world", "mundo"}, {"friend", "amigo"}, {"thanks", "gracias"}, {"king", "rey"}
    };

    static void register(final BackendServer server) {
        server.route("getUrl", (payload, upload) -> {
            JSONObject account = AccountRoutes.find(payload);
            return BackendServer.ok(new JSONObject()
                    .put("url", server.url("page/" + payload.optString("type") + owner(account)))
                    .put("bind_email", account == null ? "" : account.optString("email"))
                    .put("bind_phone", account == null ? "" : account.optString("phone")));
        });
        server.route("vipUrl", (payload, upload) ->
                BackendServer.ok(new JSONObject().put("url", server.url("page/vip" + owner(AccountRoutes.find(payload))))));
        server.route("popup", (payload, upload) -> BackendServer.ok(new JSONObject()
                .put("url", server.url("page/popup?level=" + URLEncoder.encode(payload.optString("level"), "UTF-8")))));
        server.route("translate", (payload, upload) -> {
            String source = payload.optString("source");
            int from = indexOf(payload.optString("from"));
            int to = indexOf(payload.optString("to"));
            if (source.trim().isEmpty()) {
                return BackendServer.fail(400, "nothing to translate");
            }
            if (from < 0 || to < 0 || from == to) {
                return BackendServer.fail(400, "unsupported language pair " + payload.optString("from")
                        + "-" + payload.optString("to"));
            }
            return BackendServer.ok(new JSONObject().put("result", translate(source, from, to)));
        });
        server.route("unread", (payload, upload) -> {
            JSONObject account = AccountRoutes.find(payload);
            if (account == null) {
                return BackendServer.fail(401, "login expired, please log in again");
            }
            List<String> held = vipMessages.get(account.optString("accountId"));
            return BackendServer.ok(new JSONObject().put("count", held == null ? 0 : held.size()));
        });
        // Stores the uploaded image and answers where it lies.
        server.route("upload", (payload, upload) -> {
            if (upload == null) {
                return BackendServer.fail(400, "no file");
            }
            File dir = new File(System.getProperty("java.io.tmpdir"), "backend-uploads");
            dir.mkdirs();
            File file = File.createTempFile("upload-" + payload.optString("accountId") + "-",
                    "-" + new File(upload.filename).getName(), dir);
            Files.write(file.toPath(), upload.bytes);
            return BackendServer.ok(file.getPath());
        });
        server.page((path, form) -> {
            if (!path.startsWith("page/") && !path.equals("cafeUrl")) {
                return null;
            }
            String name = path.equals("cafeUrl") ? "cafe" : path.substring(5);
            Map<String, String> fields = fields(form);
            StringBuilder body = new StringBuilder();
            if (name.equals("odm")) {
                JSONObject account = AccountRoutes.find(new JSONObject(fields));
                if (account == null) {
                    body.append("<p>login expired</p>");
                } else {
                    for (String key : new String[]{"email", "phone"}) {
                        if (fields.containsKey(key)) {
                            account.put(key, fields.get(key));
                        }
                    }
                    body.append("<form method=\"post\">email <input name=\"email\" value=\"")
                            .append(escape(account.optString("email"))).append("\"> phone <input name=\"phone\" value=\"")
                            .append(escape(account.optString("phone"))).append("\"><button>bind</button></form>");
                }
            } else {
                fields.remove("token");
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    body.append("<p>").append(escape(field.getKey())).append(": ").append(escape(field.getValue())).append("</p>");
                }
            }
            return "<html><head><title>" + escape(name) + "</title></head><body><h1>" + escape(name) + "</h1>"
                    + body + "</body></html>";
        });
    }

    /** The query naming the logged-in account; none for an unknown one (an unbound visitor). */
    private static String owner(JSONObject account) throws Exception {
        return account == null ? "" : "?accountId=" + URLEncoder.encode(account.optString("accountId"), "UTF-8")
                + "&token=" + URLEncoder.encode(account.optString("token"), "UTF-8");
    }

    private static int indexOf(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return -1;
    }

    /** Word by word; a word it does not know stays as it is, a capital stays a capital. */
    private static String translate(String source, int from, int to) {
        Matcher matcher = Pattern.compile("\\p{L}+").matcher(source);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            String result = word;
            for (String[] entry : WORDS) {
                if (entry[from].equalsIgnoreCase(word)) {
                    result = Character.isUpperCase(word.charAt(0))
                            ? Character.toUpperCase(entry[to].charAt(0)) + entry[to].substring(1) : entry[to];
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(result));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> fields(String form) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
