// Stands in for the SDK's own server (init, passport, orders, Google Play notify, logs, game cache
// and the xtj event service), which can't be had here. It keeps everything in memory and listens on
// loopback only; tests and the example start it on a free port and point mfsdk.baseUrl at url().
package com.dorvafen.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer {

    private static class Account {
        String uuid;
        String username;
        String password;
        String email;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> apps = new HashSet<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private JSONObject notice;
    /** Accounts by login key: the account name, "fb:"/"gg:" + social id, or "device:" + device id. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** The product of each order, by order id. */
    private final Map<String, String> orders = new HashMap<>();
    /** Cache rows by app_id, device_id and cache_id, each {cache_id, data, updated_at}. */
    private final Map<String, Map<String, TreeMap<String, JSONObject>>> cache = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private int counter;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        config.put("facebook_page", "");
        // These links point back at this loopback server, whose /web/ pages stand in for the real
        // service's web pages.
        config.put("customer", url() + "/web/customer");
        config.put("user_center", url() + "/web/user_center");
        config.put("gamehub_url", url() + "/web/gamehub");
        config.put("cs_ctrl", "0");
        config.put("assess_ctrl", "1");
        config.put("gamehub_show", "1");
        config.put("sandbox_version", "");
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addApp(String appId) {
        apps.add(appId);
    }

    /** Sets one Init field: facebook_page, customer, user_center, gamehub_url, cs_ctrl, assess_ctrl, gamehub_show or sandbox_version. */
    public synchronized void setConfig(String key, String value) {
        if (!config.containsKey(key)) {
            throw new IllegalArgumentException("Unknown init field " + key);
        }
        config.put(key, value);
    }

    /** Sets the init notice; a null content means no notice. */
    public synchronized void setNotice(String content, String href, String force) {
        if (content == null) {
            notice = null;
            return;
        }
        notice = new JSONObject();
        notice.put("content", content);
        notice.put("href", href);
        notice.put("force", force);
    }

    public synchronized void addAccount(String account, String password, String email) {
        newAccount(account, account, password, email);
    }

    /** xtj events received, each "event data" (just "event" without data). */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Paths hit, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Purchase logs uploaded to /rest/v2/log/android, each "order_id error_detail". */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] answer;
            try {
                Map<String, String> form = parseForm(readBody(ex.getRequestBody()));
                synchronized (this) {
                    requests.add(path);
                    answer = route(path, ex.getRequestMethod(), form);
                }
            } catch (IllegalArgumentException e) {
                answer = json(400, error("Bad request: " + e.getMessage()));
            }
            send(ex, Integer.parseInt(answer[0]), answer[1], answer[2]);
        } finally {
            ex.close();
        }
    }

    /** Returns {HTTP code, content type, body}. */
    private String[] route(String path, String method, Map<String, String> f) {
        // Every /web/ GET gets a placeholder page whose heading is the rest of the path with all
        // but word characters and hyphens dropped, so /web/user_center shows user_center; the real
        // service serves its own pages there.
        if (path.startsWith("/web/") && "GET".equals(method)) {
            String name = path.substring(5);
            return new String[]{"200", "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><h1>" + name.replaceAll("[^\\w-]", "") + "</h1></body></html>"};
        }
        if (!"POST".equals(method)) {
            return json(404, error("Not found: " + method + " " + path));
        }
        switch (path) {
            case "/rest/v2/init": return json(200, init(f));
            case "/rest/v2/passport/signup": return json(200, signUp(f));
            case "/rest/v2/passport/signin": return json(200, signIn(f));
            case "/rest/v2/passport/reset": return json(200, reset(f));
            case "/rest/v2/passport/try": return json(200, visitor(f));
            case "/rest/v2/passport/login_facebook": return json(200, social("fb:", f));
            case "/rest/v2/passport/login_google": return json(200, social("gg:", f));
            case "/rest/v2/": return json(200, autoLogin(f));
            case "/rest/v2/order/create": return json(200, createOrder(f));
            case "/rest/v2/pay/notify/GooglePlay":
                return new String[]{"200", "text/plain; charset=utf-8", notifyGooglePlay(f)};
            case "/rest/v2/log/android":
                logs.add(f.get("order_id") + " " + f.get("error_detail"));
                return json(200, success(10770, "Log saved", null));
            case "/rest/v2/client/cache/set": return json(200, cacheSet(f));
            case "/rest/v2/client/cache/get": return json(200, cacheGet(f));
            case "/api/v1/service/init": return json(200, success(0, "ok", "ok"));
            case "/api/v1/service/event": return json(200, event(f));
            default: return json(404, error("Not found: " + path));
        }
    }

    private JSONObject init(Map<String, String> f) {
        if (!apps.contains(f.get("app_id"))) {
            return error("Unknown app " + f.get("app_id"));
        }
        JSONObject data = new JSONObject(new LinkedHashMap<>(config));
        data.put("notice", notice);
        return success(0, "success", data);
    }

    private JSONObject signUp(Map<String, String> f) {
        String account = f.get("account");
        String password = f.get("password");
        String email = f.get("email");
        if (account.isEmpty() || password.isEmpty()) {
            return rejected(10101, "Account and password are required");
        }
        if (!password.equals(f.get("confirm_password"))) {
            return rejected(10102, "Passwords do not match");
        }
        if (accounts.containsKey(account)) {
            return rejected(10103, "Account already exists");
        }
        if (!email.isEmpty() && findByEmail(email) != null) {
            return rejected(10104, "Email already in use");
        }
        return register(newAccount(account, account, password, email), 1);
    }

    private JSONObject signIn(Map<String, String> f) {
        Account a = accounts.get(f.get("account"));
        if (a == null || a.password == null || !a.password.equals(f.get("password"))) {
            return rejected(10105, "Wrong account or password");
        }
        return register(a, 0);
    }

    private JSONObject reset(Map<String, String> f) {
        String email = f.get("email");
        if (email.isEmpty() || findByEmail(email) == null) {
            return error("Email not found");
        }
        // Only the email lookup happens here: no mail is sent, though the message says one was.
        return success(0, "Reset mail sent to " + email, null);
    }

    private JSONObject visitor(Map<String, String> f) {
        String device = f.get("device_id");
        if (device.isEmpty()) {
            return error("device_id is required");
        }
        String key = "device:" + device;
        Account a = accounts.get(key);
        if (a != null) {
            return register(a, 0);
        }
        return register(newAccount(key, "guest_" + (counter + 1), null, ""), 1);
    }

    private JSONObject social(String prefix, Map<String, String> f) {
        String id = f.get("account");
        if (id.isEmpty()) {
            return error("Social account id is required");
        }
        Account a = accounts.get(prefix + id);
        if (a != null) {
            return register(a, 0);
        }
        String name = f.get("name").isEmpty() ? prefix + id : f.get("name");
        return register(newAccount(prefix + id, name, null, f.get("email")), 1);
    }

    private JSONObject autoLogin(Map<String, String> f) {
        Account a = tokens.get(f.get("token"));
        if (a == null) {
            return error("Invalid token");
        }
        JSONObject data = new JSONObject();
        data.put("uuid", a.uuid);
        data.put("username", a.username);
        return success(0, "success", data);
    }

    private JSONObject createOrder(Map<String, String> f) {
        if (tokens.get(f.get("token")) == null) {
            return error("Invalid token");
        }
        if (f.get("product_id").isEmpty()) {
            return error("product_id is required");
        }
        String id = "MF" + System.currentTimeMillis() + (++counter);
        orders.put(id, f.get("product_id"));
        JSONObject data = new JSONObject();
        data.put("order_id", id);
        return success(0, "success", data);
    }

    /** "ok" when the purchase names the order's product. */
    private String notifyGooglePlay(Map<String, String> f) {
        String product = orders.get(f.get("order_id"));
        if (product == null) {
            return "fail";
        }
        List<String> products = new ArrayList<>();
        try {
            JSONObject purchase = JSON.parseObject(f.get("originalJson"));
            if (purchase == null) {
                return "fail";
            }
            if (purchase.getString("productId") != null) {
                products.add(purchase.getString("productId"));
            }
            JSONArray ids = purchase.getJSONArray("productIds");
            if (ids != null) {
                products.addAll(ids.toJavaList(String.class));
            }
        } catch (RuntimeException e) {
            return "fail";
        }
        return products.contains(product) ? "ok" : "fail";
    }

    private JSONObject cacheSet(Map<String, String> f) {
        String id = f.get("cache_id");
        if (id.isEmpty()) {
            return error("cache_id is required");
        }
        JSONObject row = new JSONObject(true);
        row.put("cache_id", id);
        row.put("data", f.get("data"));
        row.put("updated_at", System.currentTimeMillis() / 1000);
        cache.computeIfAbsent(f.get("app_id"), k -> new HashMap<>())
                .computeIfAbsent(f.get("device_id"), k -> new TreeMap<>()).put(id, row);
        return success(10010, "Cache saved", null);
    }

    private JSONObject cacheGet(Map<String, String> f) {
        int page;
        int size;
        try {
            page = Math.max(1, Integer.parseInt(f.get("page")));
            size = Integer.parseInt(f.get("size"));
        } catch (NumberFormatException e) {
            return error("page and size must be numbers");
        }
        String sort = f.get("sort").isEmpty() ? "asc" : f.get("sort");
        if (size <= 0) {
            return error("size must be positive");
        }
        if (!sort.equals("asc") && !sort.equals("desc")) {
            return error("sort must be asc or desc");
        }
        List<JSONObject> rows = new ArrayList<>();
        TreeMap<String, JSONObject> device = cache.getOrDefault(f.get("app_id"), Collections.emptyMap())
                .get(f.get("device_id"));
        if (device != null) {
            for (Map.Entry<String, JSONObject> e : device.entrySet()) {
                if (e.getKey().startsWith(f.get("query"))) {
                    rows.add(e.getValue());
                }
            }
        }
        if (sort.equals("desc")) {
            Collections.reverse(rows);
        }
        long from = (long) (page - 1) * size;
        int start = (int) Math.min(from, rows.size());
        int end = (int) Math.min(from + size, rows.size());
        JSONObject data = new JSONObject();
        data.put("more", end < rows.size() ? 1 : 0);
        data.put("data", new JSONArray(new ArrayList<Object>(rows.subList(start, end))));
        return success(10020, "success", data);
    }

    private JSONObject event(Map<String, String> f) {
        String name = f.get("event");
        if (name.isEmpty()) {
            return error("event is required");
        }
        events.add(f.get("data").isEmpty() ? name : name + " " + f.get("data"));
        return success(0, "success", null);
    }

    private Account newAccount(String key, String username, String password, String email) {
        Account a = new Account();
        a.uuid = "U" + (++counter);
        a.username = username;
        a.password = password;
        a.email = email == null ? "" : email;
        accounts.put(key, a);
        return a;
    }

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /** Issues a new token for the account and answers a Register. */
    private JSONObject register(Account a, int isNew) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), a);
        JSONObject data = new JSONObject();
        data.put("token", token.toString());
        data.put("new_", isNew);
        return success(0, "success", data);
    }

    private static JSONObject success(int code, String message, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("status", "success");
        r.put("message", message);
        r.put("messageCode", code);
        r.put("data", data);
        return r;
    }

    /** A rejected sign-in or sign-up, as the client reads one: success with no data and the reason. */
    private static JSONObject rejected(int code, String message) {
        return success(code, message, null);
    }

    private static JSONObject error(String message) {
        JSONObject r = new JSONObject(true);
        r.put("status", "error");
        r.put("message", message);
        r.put("messageCode", 0);
        return r;
    }

    private static String[] json(int code, JSONObject body) {
        return new String[]{String.valueOf(code), "application/json; charset=utf-8", body.toJSONString()};
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes a form body; a missing field reads as "". */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
