// Stand-in for the app's API server (the operator's back end cannot be had here). It answers the
// paths the app posts to, with the request and response beans' field names, and does the work in
// memory: accounts, codes, bindings, shops and cabinets from seed.json, prices, orders, balance,
// deposit, cards, help, texts and the store's version page. Billing answers unpaid unless test code
// sets billingPaid. Run alone with: main(port).
package com.zh.sdx.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    static final Logger LOG = Logger.getLogger("ApiServer");
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();

    /** Billing answers unpaid; only test code switches this on. */
    public volatile boolean billingPaid;

    final JsonObject seed;
    final HttpServer http;
    final Map<String, Function<Call, Object>> routes = new HashMap<>();
    final List<Account> accounts = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** Codes sent by SMS or e-mail, by phone (prefix + number) or e-mail. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, JsonObject> cabinets = new ConcurrentHashMap<>();
    final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Payment> payments = new ConcurrentHashMap<>();
    volatile String storeVersion;

    /** One request: its path and JSON body, and the account its identity fields name. */
    static final class Call {
        final String path;
        final JsonObject body;
        final Account account;

        Call(String path, JsonObject body, Account account) {
            this.path = path;
            this.body = body;
            this.account = account;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        double num(String key) {
            String s = str(key);
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        }
    }

    /** A rental: a power bank taken from a cabinet, running until it is returned. */
    static final class Order {
        int id, sid;
        Account account;
        String order_no, cabinetid, deviceid, name, payable_amount;
        long starttime, endtime;
        int status = 1;
    }

    /** A payment made through a billing stand-in (Wing, ACLEDA, a card): paid or not, used or not. */
    static final class Payment {
        Account account;
        double amount;
        String id, transactionId;
        boolean paid, used, toBalance;
    }

    /** A saved card: only its masked number is kept. */
    static final class Card {
        int id, pay_mode;
        String credit_card, expiration_date, first_name, last_name, credit_email, remark;
    }

    /** A user of the app. */
    static final class Account {
        int id;
        String mobile, prefix, email, password, name;
        String facebook_id, facebook_name, google_id, google_display_name;
        String stripe_customer_id, deviceToken, picture;
        double balance, deposit;
        /** The account's own number passed checkcode: a free number may be checked to replace it. */
        boolean phoneChecked;
        final List<Card> cards = new ArrayList<>();
    }

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        Routes.add(this);
        AccountRoutes.add(this);
        BorrowRoutes.add(this);
        WalletRoutes.add(this);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("API server stand-in at " + server.baseUrl());
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Back to the seed data: no accounts, full cabinets, unpaid billing. */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        codes.clear();
        cabinets.clear();
        orders.clear();
        payments.clear();
        for (JsonElement c : seed.getAsJsonArray("cabinets")) {
            cabinets.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject().deepCopy());
        }
        storeVersion = seed.get("storeVersion").getAsString();
        billingPaid = false;
    }

    /** The last code sent to a phone (prefix + number) or an e-mail, as written to the log. */
    public String codeSentTo(String target) {
        return codes.get(target);
    }

    /** An account (phone, e-mail and password may be null), logged in: answers its session token. */
    public synchronized String addUser(String name, String prefix, String mobile, String email, String password) {
        Account a = newAccount();
        a.name = name;
        a.prefix = prefix;
        a.mobile = mobile;
        a.email = email;
        a.password = password;
        return newSession(a);
    }

    /** Puts money in the wallet of the account with this session token. */
    public synchronized void fund(String token, double balance, double deposit) {
        sessions.get(token).balance = balance;
        sessions.get(token).deposit = deposit;
    }

    /** The wallet of the account with this session token: balance and deposit. */
    public double[] wallet(String token) {
        return new double[]{sessions.get(token).balance, sessions.get(token).deposit};
    }

    /** The push token last uploaded for the account with this session token. */
    public String deviceTokenOf(String token) {
        return sessions.get(token).deviceToken;
    }

    /**
     * A cabinet takes the power bank back, the given time after it was taken: the order ends and
     * is charged by the price rules.
     */
    public synchronized void returnPowerBank(String orderNo, long rentedSeconds) {
        for (Order o : orders) {
            if (o.order_no.equals(orderNo) && o.status == 1) {
                BorrowRoutes.end(this, o, rentedSeconds);
            }
        }
    }

    /** The version name the store page shows. */
    public void setStoreVersion(String version) {
        storeVersion = version;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/", "").toLowerCase(Locale.ROOT);
            if (path.equals("store")) {
                send(ex, 200, "text/html", ("<html><body><h1>SDX</h1><div>Current Version <span itemprop=\"softwareVersion\">"
                        + storeVersion + "</span></div></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("images/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
                return;
            }
            Function<Call, Object> route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            Object answer;
            synchronized (this) {
                answer = route.apply(new Call(path, body, find(body)));
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, path.startsWith("wap/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", out);
        } catch (RuntimeException e) {
            LOG.warning("failed: " + ex.getRequestURI() + " " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The account that a request's identity names. login_type says which field holds it (3 token,
     * 4 e-mail, 5 Facebook id, 6 Google id), as BaseRequest sets it; the other fields may carry
     * what is being linked or unlinked.
     */
    Account find(JsonObject body) {
        String type = opt(body, "login_type");
        String key = "5".equals(type) ? "facebook_id" : "6".equals(type) ? "google_id" : "4".equals(type) ? "email" : "token";
        String value = opt(body, key);
        if (value == null) {
            return null;
        }
        if (key.equals("token")) {
            return sessions.get(value);
        }
        return first(a -> value.equalsIgnoreCase(key.equals("email") ? a.email : key.equals("google_id") ? a.google_id : a.facebook_id));
    }

    static String opt(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    Account first(java.util.function.Predicate<Account> test) {
        synchronized (accounts) {
            for (Account a : accounts) {
                if (test.test(a)) {
                    return a;
                }
            }
        }
        return null;
    }

    Account newAccount() {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.stripe_customer_id = "";
        accounts.add(a);
        return a;
    }

    String newSession(Account a) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(token, a);
        return token;
    }

    /** Sends a code as an SMS or e-mail would: here, to the log. */
    String sendCode(String target) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        codes.put(target, code);
        LOG.info("code for " + target + ": " + code);
        return code;
    }

    boolean checkCode(String target, String code) {
        return code != null && code.equals(codes.get(target));
    }

    static Map<String, Object> answer(int code, String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("info", info);
        return m;
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x48 picture of one colour, made from the name asked for. */
    static byte[] png(int seed) throws IOException {
        int w = 64, h = 48;
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                rows[i] = (byte) (80 + (seed & 0x7f));
                rows[i + 1] = (byte) (80 + ((seed >> 8) & 0x7f));
                rows[i + 2] = (byte) (80 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
