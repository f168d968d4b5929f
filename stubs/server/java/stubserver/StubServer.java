/*
 * stubs/server: a small working replacement for the app's backend (JuntHttpUtils.DOMAIN + "/apiv1/..."), which
 * cannot be had here. It listens on 127.0.0.1 only, keeps its state in memory (seeded from seed.json beside it) and
 * answers in the envelope that net/JungResponser reads: {code, msg, time, data}.
 * Start it alone: see README ("stub server"); tests start it in their own JVM with StubServer.start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One API call: takes the request, answers the reply envelope. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** Thrown by an endpoint to answer a refusal with this msg. */
    public static class Refusal extends Exception {
        public Refusal(String msg) {
            super(msg);
        }
    }

    public static final String NOT_LOGGED_IN = "请先登录";

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    public final Store store;

    private StubServer(int port) throws IOException {
        try {
            store = new Store();
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        AccountApi.register(this);
        NovelApi.register(this);
        MineApi.register(this);
        WalletApi.register(this);
        CommentApi.register(this);
        BookshelfApi.register(this);
        AuthorApi.register(this);
        ReaderApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/apiv1/", this::api);
        http.createContext("/files/", this::file);
        http.start();
        store.baseUrl = baseUrl();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** path is the part after /apiv1/, e.g. "user/login". */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/apiv1/".length());
        JSONObject reply;
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(this, exchange);
            synchronized (store) {
                reply = endpoint.handle(request);
            }
        } catch (Refusal refusal) {
            reply = fail(refusal.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("服务器错误: " + e);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.files.get(exchange.getRequestURI().getPath());
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static JSONObject ok(String msg, Object data) throws JSONException {
        return new JSONObject().put("code", "1").put("msg", msg).put("time", "" + System.currentTimeMillis() / 1000)
                .put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", "0").put("msg", msg).put("time", "" + System.currentTimeMillis() / 1000)
                    .put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What one call carries: query string, JSON body, form or multipart fields, uploaded files. */
    public static class Request {
        private final StubServer server;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Request(StubServer server, HttpExchange exchange) throws IOException, JSONException {
            this.server = server;
            method = exchange.getRequestMethod();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JSONObject json = new JSONObject(text);
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.putIfAbsent(key, json.optString(key));
                    }
                } else {
                    parseForm(text);
                }
            }
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String token() {
            return params.containsKey("appToken") && !get("appToken").isEmpty() ? get("appToken") : get("AppToken");
        }

        /** The logged-in user of this call's token, or null. */
        public JSONObject user() {
            return server.store.userOfToken(token());
        }

        /** The logged-in user, else a refusal whose msg holds 请先登录. */
        public JSONObject needUser() throws Refusal {
            JSONObject user = user();
            if (user == null) {
                throw new Refusal(NOT_LOGGED_IN);
            }
            return user;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name == null) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    files.put(name, bytes);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** Pages of a list: page is 1-based, rows per page from list_rows. */
    public static JSONArray page(JSONArray all, Request request) {
        int rows = Math.max(1, request.getInt("list_rows", 10));
        int page = Math.max(1, request.getInt("page", 1));
        JSONArray out = new JSONArray();
        long start = (long) (page - 1) * rows;
        for (long i = start; i < all.length() && i < start + rows; i++) {
            out.put(all.opt((int) i));
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on " + server.baseUrl());
    }
}
