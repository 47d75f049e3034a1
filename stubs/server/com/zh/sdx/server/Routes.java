// Part of the API server stand-in: what each path does.
package com.zh.sdx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zh.sdx.server.ApiServer.Account;
import com.zh.sdx.server.ApiServer.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.zh.sdx.server.ApiServer.answer;

final class Routes {

    static final String NOT_LOGGED_IN = "Please log in first";

    static void add(ApiServer s) {
        s.routes.put("user/user/getinfo", c -> getInfo(s, c));
        s.routes.put("user/help/helplist", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("servicephone", s.seed.getAsJsonObject("operator").get("servicephone").getAsString());
            m.put("help", s.seed.getAsJsonArray("help"));
            return m;
        });
        s.routes.put("user/getseller", c -> sellers(s, c));
        s.routes.put("user/getseller/info", c -> {
            JsonObject shop = shop(s, (int) c.num("id"));
            if (shop == null) {
                return answer(0, "No such shop");
            }
            JsonObject info = shop.deepCopy();
            info.addProperty("latitude", shop.get("latitude").getAsString());
            info.addProperty("longitude", shop.get("longitude").getAsString());
            info.addProperty("picture", s.baseUrl() + "images/shop_" + shop.get("id").getAsInt() + ".png");
            return info;
        });
        s.routes.put("user/getseller/stock", c -> {
            int stock = 0, slots = 0, devices = 0;
            for (JsonObject cab : s.cabinets.values()) {
                if (cab.get("shop").getAsInt() == (int) c.num("sid")) {
                    stock += cab.get("stock").getAsInt();
                    slots += cab.get("slots").getAsInt();
                    devices++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("stock", stock);
            m.put("surplus", slots - stock);
            m.put("devicenum", devices);
            return m;
        });
        s.routes.put("user/user/androiddevicetoken", c -> {
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            c.account.deviceToken = c.str("deviceToken");
            return answer(1, "ok");
        });
        s.routes.put("user/stripe/addcustomer", c -> {
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            if (c.account.stripe_customer_id.isEmpty()) {
                // Stripe creates customer ids on its own servers, but this stub makes one locally
                // from a random number; once set, it is kept for the account.
                c.account.stripe_customer_id = "cus_" + Long.toHexString(ApiServer.RANDOM.nextLong() & Long.MAX_VALUE);
            }
            Map<String, Object> m = answer(1, "ok");
            m.put("stripe_customer_id", c.account.stripe_customer_id);
            return m;
        });
        s.routes.put("user/user/getabout", c -> {
            Map<String, Object> m = answer(1, "ok");
            m.put("operator", operator(s));
            return m;
        });
        // The agreement of the asked type (3 user agreement, 4 privacy policy) as Markdown text.
        s.routes.put("user/operator/getprotocol", c -> {
            JsonElement text = s.seed.getAsJsonObject("protocols").get(String.valueOf((int) c.num("types")));
            return text == null ? "" : text.getAsString();
        });
        s.routes.put("wap/houtai", c -> backOffice(s, c.str("uid")));
    }

    /** The back-office page of the account uid names: who, balance, deposit, orders; null if none. */
    static String backOffice(ApiServer s, String uid) {
        Account a = s.first(x -> String.valueOf(x.id).equals(uid));
        if (a == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Back office</h1><p>")
                .append(a.name != null ? a.name : a.mobile).append("</p><p>Balance ").append(money(a.balance))
                .append("</p><p>Deposit ").append(money(a.deposit))
                .append("</p><table><tr><th>Order no</th><th>Shop</th><th>Status</th></tr>");
        for (ApiServer.Order o : s.orders) {
            if (o.account == a) {
                page.append("<tr><td>").append(o.order_no).append("</td><td>").append(o.name)
                        .append("</td><td>").append(o.status == 1 ? "Renting" : "Finished").append("</td></tr>");
            }
        }
        return page.append("</table></body></html>").toString();
    }

    /** The user, the operator and the pay modes offered; code 0 with no user when not logged in. */
    static Object getInfo(ApiServer s, Call c) {
        Account a = c.account;
        if (a == null) {
            return answer(0, NOT_LOGGED_IN);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("name", a.name);
        user.put("mobile", a.mobile);
        user.put("email", a.email);
        user.put("picture", a.picture);
        user.put("facebook_id", a.facebook_id);
        user.put("facebook_name", a.facebook_name);
        user.put("google_id", a.google_id);
        user.put("google_display_name", a.google_display_name);
        user.put("stripe_customer_id", a.stripe_customer_id);
        user.put("balance", money(a.balance));
        user.put("deposit", money(a.deposit));
        user.put("houtai", 1);
        user.put("houtai_url", s.baseUrl() + "wap/houtai?uid=" + a.id);
        Map<String, Object> m = answer(1, "ok");
        m.put("user", user);
        m.put("operator", operator(s));
        m.put("paymentMethod", s.seed.getAsJsonArray("paymentMethod"));
        return m;
    }

    /** Shops whose name holds "search", or those within 20 km of the point, nearest first. */
    static Object sellers(ApiServer s, Call c) {
        String search = c.str("search");
        double lat = c.num("latitude"), lng = c.num("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (search != null && !search.isEmpty()
                    ? shop.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                    : distance(shop, lat, lng) <= 20000) {
                found.add(shop);
            }
        }
        found.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
        JsonArray out = new JsonArray();
        for (JsonObject shop : found) {
            JsonObject row = shop.deepCopy();
            row.addProperty("shopstart", shop.get("shopstart").getAsString());
            row.addProperty("shopend", shop.get("shopend").getAsString());
            out.add(row);
        }
        return out;
    }

    /** The operator, its logo as an address on this server. */
    static JsonObject operator(ApiServer s) {
        JsonObject operator = s.seed.getAsJsonObject("operator").deepCopy();
        operator.addProperty("logo", s.baseUrl() + operator.get("logo").getAsString());
        return operator;
    }

    static double distance(JsonObject shop, double lat, double lng) {
        return ApiServer.distanceMetres(shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble(), lat, lng);
    }

    static JsonObject shop(ApiServer s, int id) {
        for (JsonElement e : s.seed.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
