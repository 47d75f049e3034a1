// Part of the API server stand-in: prices, leases, the Wing and ACLEDA billing stand-ins (which
// answer unpaid unless test code sets billingPaid), and the rental orders.
package com.zh.sdx.server;

import com.google.gson.JsonObject;
import com.zh.sdx.server.ApiServer.Account;
import com.zh.sdx.server.ApiServer.Call;
import com.zh.sdx.server.ApiServer.Order;
import com.zh.sdx.server.ApiServer.Payment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.zh.sdx.server.ApiServer.answer;
import static com.zh.sdx.server.Routes.NOT_LOGGED_IN;
import static com.zh.sdx.server.Routes.money;

final class BorrowRoutes {

    static final int PAY_MODE_WING = 19, PAY_MODE_ACLEDA = 21;
    /** to_lease's answer when the deposit does not cover a power bank. */
    static final int NEED_DEPOSIT = 9;

    static void add(ApiServer s) {
        s.routes.put("user/leaseorder/getprice", c -> {
            JsonObject cab = c.str("cid") == null ? null : s.cabinets.get(c.str("cid"));
            if (cab == null) {
                return answer(0, ": no cabinet " + c.str("cid"));
            }
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            JsonObject price = price(s).deepCopy();
            price.addProperty("balance", c.account.balance);
            price.addProperty("enough", c.account.deposit >= price.get("deposit").getAsDouble());
            Map<String, Object> m = answer(1, "ok");
            m.put("seller", cab.get("shop").getAsInt());
            m.put("price", price);
            return m;
        });
        s.routes.put("user/leaseorder/to_lease", c -> lease(s, c));

        s.routes.put("user/wingpayment/getsecuritycode", c -> {
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            // No security code reaches the phone in this stub: it is stored under "wing:" plus the
            // account and logged, and recharge checks the request against that key.
            s.sendCode("wing:" + c.str("wing_account"));
            return answer(1, "The security code was sent to " + c.str("phone_number"));
        });
        s.routes.put("user/user/dorecharge", c -> recharge(s, c));
        s.routes.put("user/epaymentuat/paymentsopensession", c -> {
            if (c.account == null) {
                return answer(1, NOT_LOGGED_IN);
            }
            Payment p = payment(s, c.account, c.num("purchaseAmount"));
            Map<String, Object> m = answer(0, "ok");
            m.put("sessionid", p.id);
            m.put("paymentTokenid", "tok" + p.id);
            m.put("successUrl", s.baseUrl() + "wap/Epaymentuat/result?status=success");
            m.put("failUrl", s.baseUrl() + "wap/Epaymentuat/result?status=fail");
            return m;
        });
        // The ACLEDA payment page: it leads to failUrl while billing answers unpaid.
        s.routes.put("wap/epaymentuat/view", c -> {
            // This page shows no payment form: it redirects at once to the result URL, which says
            // success only when the token matches and pay returns true.
            Payment p = s.payments.get(String.valueOf(c.str("sessionid")));
            boolean paid = p != null && ("tok" + p.id).equals(c.str("paymentTokenid")) && pay(s, p);
            String next = s.baseUrl() + "wap/Epaymentuat/result?status=" + (paid ? "success" : "fail");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head><body>ACLEDA</body></html>";
        });
        s.routes.put("wap/epaymentuat/result", c -> "<html><body>Payment " + c.str("status") + "</body></html>");

        s.routes.put("user/leaseorder/leaseorderlist", c -> {
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : s.orders) {
                if (o.account == c.account) {
                    list.add(0, json(s, o));
                }
            }
            if (list.isEmpty()) {
                return "\"No rentals yet\"";
            }
            Map<String, Object> m = answer(1, "ok");
            m.put("leaseorder", list);
            return m;
        });
        s.routes.put("user/leaseorder/leaseorderinfo", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Order o : s.orders) {
                if (String.valueOf(o.id).equals(c.str("orderid"))) {
                    m.put("leaseorder", json(s, o));
                }
            }
            return m;
        });
    }

    /** A payment of the deposit: Wing Pay (pay mode 19) checks its security code first. */
    static Object recharge(ApiServer s, Call c) {
        Account a = c.account;
        if (a == null) {
            return answer(0, NOT_LOGGED_IN);
        }
        int payMode = (int) c.num("pay_mode");
        if (payMode != PAY_MODE_WING) {
            return WalletRoutes.recharge(s, c);
        }
        if (!s.checkCode("wing:" + c.str("wing_account"), c.str("security_code"))) {
            return answer(0, "Wrong security code");
        }
        Payment p = payment(s, a, c.num("balance"));
        if (!pay(s, p)) {
            return answer(0, "Wing Pay refused the payment");
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("transaction_id", p.transactionId);
        response.put("amount", money(p.amount));
        response.put("currency", price(s).get("currency").getAsString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", p.id);
        data.put("response", response);
        Map<String, Object> m = answer(1, "Paid");
        m.put("data", data);
        return m;
    }

    static JsonObject price(ApiServer s) {
        return s.seed.getAsJsonObject("price");
    }

    /**
     * Leases a power bank when the cabinet has one and the deposit covers it. After a payment the
     * paid Wing order or ACLEDA session must come with the request; it is used once.
     */
    static Object lease(ApiServer s, Call c) {
        Account a = c.account;
        if (a == null) {
            return answer(0, NOT_LOGGED_IN);
        }
        JsonObject cab = c.str("cabinetid") == null ? null : s.cabinets.get(c.str("cabinetid"));
        if (cab == null) {
            return answer(0, "No such cabinet");
        }
        int stock = cab.get("stock").getAsInt();
        if (stock == 0) {
            return answer(0, "No power bank left in this cabinet");
        }
        int payMode = (int) c.num("pay_mode");
        if (payMode == PAY_MODE_WING || payMode == PAY_MODE_ACLEDA) {
            Payment p = s.payments.get(String.valueOf(c.str(payMode == PAY_MODE_WING ? "order_no" : "sessionid")));
            if (p == null || p.account != a || !p.paid || p.used) {
                return answer(0, "The payment was not found");
            }
            p.used = true;
        }
        if (a.deposit < price(s).get("deposit").getAsDouble()) {
            return answer(NEED_DEPOSIT, "Please pay the deposit first");
        }
        for (Order o : s.orders) {
            if (o.account == a && o.status == 1) {
                return answer(0, "You are renting a power bank already");
            }
        }
        cab.addProperty("stock", stock - 1);
        Order o = new Order();
        o.id = s.orders.size() + 1;
        o.account = a;
        o.order_no = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", o.id);
        o.cabinetid = c.str("cabinetid");
        o.deviceid = "PB" + o.cabinetid.replaceAll("\\D", "") + "-" + stock;
        o.sid = cab.get("shop").getAsInt();
        o.name = Routes.shop(s, o.sid).get("name").getAsString();
        o.starttime = System.currentTimeMillis() / 1000;
        s.orders.add(o);
        Map<String, Object> m = answer(1, "Please take the power bank");
        m.put("orderid", String.valueOf(o.id));
        m.put("deviceid", o.deviceid);
        m.put("cabinetid", o.cabinetid);
        return m;
    }

    /** Ends an order: free minutes, then the unit price per billing time, at most the daily cap. */
    static void end(ApiServer s, Order o, long rentedSeconds) {
        JsonObject price = price(s);
        long minutes = (rentedSeconds + 59) / 60;
        double cost = 0;
        if (minutes > price.get("freetime").getAsInt()) {
            long days = minutes / 1440, rest = minutes % 1440;
            double unit = Double.parseDouble(price.get("amount").getAsString()), cap = Double.parseDouble(price.get("ceiling").getAsString());
            long perDay = 1440 / price.get("billingtime").getAsInt() + 1;
            cost = days * Math.min(cap, perDay * unit)
                    + Math.min(cap, Math.ceil(rest / price.get("billingtime").getAsDouble()) * unit);
        }
        o.endtime = System.currentTimeMillis() / 1000;
        o.starttime = o.endtime - rentedSeconds;
        o.status = 2;
        o.payable_amount = money(cost);
        o.account.balance -= cost;
        JsonObject cab = s.cabinets.get(o.cabinetid);
        cab.addProperty("stock", cab.get("stock").getAsInt() + 1);
    }

    /** A payment waiting to be paid through a billing stand-in. */
    static Payment payment(ApiServer s, Account a, double amount) {
        Payment p = new Payment();
        p.account = a;
        p.amount = amount;
        p.id = String.format(Locale.ROOT, "%d%04d", System.currentTimeMillis() / 1000, s.payments.size() + 1);
        s.payments.put(p.id, p);
        return p;
    }

    /** Billing: pays when test code has set billingPaid; a paid payment credits the deposit. */
    static boolean pay(ApiServer s, Payment p) {
        // No payment service is asked in this stub: a payment turns paid only while billingPaid is
        // set, and then credits the balance or the deposit at once, only once, since paid stays
        // true.
        if (!p.paid && s.billingPaid) {
            p.paid = true;
            p.transactionId = "TX" + p.id;
            if (p.toBalance) {
                p.account.balance += p.amount;
            } else {
                p.account.deposit += p.amount;
            }
        }
        return p.paid;
    }

    static Map<String, Object> json(ApiServer s, Order o) {
        JsonObject price = price(s);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("sid", o.sid);
        m.put("order_no", o.order_no);
        m.put("name", o.name);
        m.put("sellername", o.name);
        m.put("cabinetid", o.cabinetid);
        m.put("deviceid", o.deviceid);
        m.put("starttime", o.starttime);
        m.put("endtime", o.endtime);
        m.put("status", o.status);
        m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(o.starttime * 1000)));
        m.put("payable_amount", o.payable_amount);
        m.put("currency_symbol", price.get("currency_symbol").getAsString());
        m.put("per_price", price.get("amount").getAsString());
        m.put("billingunit", price.get("billingunit").getAsInt());
        m.put("billingtime", price.get("billingtime").getAsInt());
        return m;
    }
}
