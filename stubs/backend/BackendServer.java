/*
 * Stand-in for the SDK's backend server, for runs and tests on this machine. It speaks the form
 * protocol of quatetia.ApiClient: the request body is one form field (or multipart part) holding
 * the Base64 of a JSON payload, and the answer is the Base64 of {"resultCode","message","data"}.
 * Each path is one call of quatetia.ApiUrls; the ipc answer hands out every address, pointing back
 * at this server. It keeps what it was sent, so a run can show it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /**
     * Answers one call from its payload.
     */
    public interface Route {
        JSONObject answer(JSONObject payload, Upload upload) throws Exception;
    }

    /**
     * A file sent as a multipart part, or null.
     */
    public static class Upload {
        public String filename;
        public byte[] bytes;
    }

    /**
     * Answers a browser's GET or POST with an HTML page, or null when the path is no page; form is
     * the query and the posted fields, url-encoded.
     */
    public interface Page {
        String html(String path, String form) throws Exception;
    }

    private static BackendServer running;
    private Page page;

    private final HttpServer http;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    /** Every payload received, with its path under "path", in order. */
    public final List<JSONObject> received = new ArrayList<>();
    /** Server settings handed out in the ipc answer; a run may change them. */
    public final JSONObject settings = new JSONObject();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        PaymentRoutes.register(this);
        ServiceRoutes.register(this);
        AdRoutes.register(this);
    }

    /**
     * Starts one server for this process on the port of the app's ipc address.
     */
    public static synchronized BackendServer startOnce(String ipcUrl) throws IOException {
        if (running == null) {
            running = new BackendServer(java.net.URI.create(ipcUrl).getPort());
            running.http.start();
        }
        return running;
    }

    public String url(String path) {
        return base + "/" + path;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void page(Page page) {
        this.page = page;
    }

    /** The payloads received on one path. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject json : received) {
            if (path.equals(json.optString("path"))) {
                list.add(json);
            }
        }
        return list;
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("resultCode", 200).put("message", "ok").put("data", data);
    }

    public static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("resultCode", code).put("message", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        int status = 200;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String html = page == null ? null
                    : page.html(path, exchange.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
            if (html != null) {
                byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Upload upload = new Upload();
            JSONObject payload = parse(body, type == null ? "" : type, upload);
            synchronized (this) {
                received.add(new JSONObject(payload.toString()).put("path", path));
            }
            Route route = routes.get(path);
            JSONObject response = route == null ? fail(404, "unknown call " + path)
                    : route.answer(payload, upload.bytes == null ? null : upload);
            answer = Base64.getEncoder().encode(response.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static JSONObject parse(byte[] body, String type, Upload upload) throws Exception {
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            JSONObject payload = new JSONObject();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (head.contains("filename=\"")) {
                    int start = head.indexOf("filename=\"") + 10;
                    upload.filename = head.substring(start, head.indexOf('"', start));
                    upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    payload = decode(content);
                }
            }
            return payload;
        }
        String form = new String(body, StandardCharsets.UTF_8);
        String value = form.substring(form.indexOf('=') + 1);
        return decode(URLDecoder.decode(value, "UTF-8"));
    }

    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
