// Part of the API server stand-in: balance and deposit, saved cards, card charges and the Alipay
// deposit order (billing answers unpaid unless test code sets billingPaid), and withdrawals.
package com.zh.sdx.server;

import com.zh.sdx.server.ApiServer.Account;
import com.zh.sdx.server.ApiServer.Call;
import com.zh.sdx.server.ApiServer.Card;
import com.zh.sdx.server.ApiServer.Payment;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.zh.sdx.server.ApiServer.answer;
import static com.zh.sdx.server.Routes.NOT_LOGGED_IN;
import static com.zh.sdx.server.Routes.money;

final class WalletRoutes {

    static final int PAY_MODE_ALIPAY = 2, PAY_MODE_OMISE = 5, PAY_MODE_STRIPE = 11, PAY_MODE_CLOUD = 14;

    interface Handler {
        Object apply(ApiServer s, Call c, Account a);
    }

    /** A route for a logged-in user. */
    static void on(ApiServer s, String path, Handler h) {
        s.routes.put(path, c -> c.account == null ? answer(0, NOT_LOGGED_IN) : h.apply(s, c, c.account));
    }

    static void add(ApiServer s) {
        on(s, "user/user/getbalance", (srv, c, a) -> {
            Map<String, Object> m = answer(1, "ok");
            m.put("balance", money(a.balance));
            m.put("deposit", money(a.deposit));
            return m;
        });
        on(s, "user/user/rechargeinfo", (srv, c, a) -> {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("balance", money(a.balance));
            user.put("deposit", money(a.deposit));
            Map<String, Object> operator = new LinkedHashMap<>();
            operator.put("prepaidamount", s.seed.get("rechargeAmounts").getAsString());
            operator.put("currency_symbol", BorrowRoutes.price(s).get("currency_symbol").getAsString());
            operator.put("deposit", money(BorrowRoutes.price(s).get("deposit").getAsDouble()));
            Map<String, Object> m = answer(1, "ok");
            m.put("user", user);
            m.put("operator", operator);
            return m;
        });
        on(s, "user/user/returnbalance", (srv, c, a) -> {
            double amount = Math.round(c.num("amount")) / 100.0;
            if (amount <= 0) {
                return answer(0, "Nothing to withdraw");
            }
            if (amount > a.balance + 0.000001) {
                return answer(0, "The amount is more than your balance");
            }
            a.balance -= amount;
            return answer(1, "Withdrawn " + money(amount));
        });

        on(s, "user/creditcard/creditcardlist", (srv, c, a) -> {
            Map<String, Object> m = answer(1, a.cards.isEmpty() ? "No cards yet" : "ok");
            m.put("list", a.cards);
            return m;
        });
        on(s, "user/creditcard/addcreditcard", (srv, c, a) -> {
            Card card = card(a, c.str("credit_card"), c.str("expiration_date"), c.str("cvv"), (int) c.num("pay_mode"));
            if (card == null) {
                return answer(0, "Please check the card number, expiry and CVV");
            }
            card.first_name = c.str("first_name");
            card.last_name = c.str("last_name");
            card.credit_email = c.str("credit_email");
            card.remark = c.str("remark");
            return answer(1, "Card added");
        });
        on(s, "user/stripe/addcard", (srv, c, a) -> {
            // The Stripe token stands for the card it was made from: number|expiry|cvv.
            String[] parts = String.valueOf(c.str("stripe_token")).split("\\|");
            // Real Stripe tokens are opaque ids from which no card number, expiry or CVV can be
            // read, so this parsing only works with tokens from this stub; a token that does not
            // split into exactly three parts is refused.
            Card card = parts.length == 3 ? card(a, parts[0], parts[1], parts[2], PAY_MODE_STRIPE) : null;
            Map<String, Object> m = card == null ? answer(0, "Stripe refused the card") : answer(1, "Card added");
            m.put("card_token", card == null ? null : "card_" + card.id);
            return m;
        });
        on(s, "user/creditcard/modifycreditcard", (srv, c, a) -> {
            for (Card card : a.cards) {
                if (card.credit_card.equals(c.str("credit_card"))) {
                    card.remark = c.str("remark");
                    return answer(1, "Card saved");
                }
            }
            return answer(0, "No such card");
        });
        on(s, "user/creditcard/deletecreditcard", (srv, c, a) ->
                a.cards.removeIf(card -> card.id == (int) c.num("id")) ? answer(1, "Card deleted") : answer(0, "No such card"));
        on(s, "user/payfort/get_merchant_reference", (srv, c, a) -> {
            Map<String, Object> m = answer(1, "ok");
            m.put("merchant_reference", BorrowRoutes.payment(s, a, c.num("money")).id);
            return m;
        });
        on(s, "user/stripe/dorecharge", (srv, c, a) -> recharge(s, c));
        on(s, "user/creditcard/docreditauth", (srv, c, a) -> charge(s, a, (int) c.num("creditid"), c.str("code"), c.num("amount")));
    }

    /** A card saved for the account; null when its number, expiry or CVV do not look like a card's. */
    static Card card(Account a, String number, String expiry, String cvv, int payMode) {
        number = number == null ? "" : number.replace(" ", "");
        if (!number.matches("[0-9]{12,19}") || expiry == null || !expiry.matches("[0-9]{2}/?[0-9]{2,4}")
                || cvv == null || !cvv.matches("[0-9]{3,4}")) {
            return null;
        }
        Card card = new Card();
        card.id = a.cards.isEmpty() ? 1 : a.cards.get(a.cards.size() - 1).id + 1;
        card.pay_mode = payMode;
        card.credit_card = "**** **** **** " + number.substring(number.length() - 4);
        card.expiration_date = expiry;
        a.cards.add(card);
        return card;
    }

    /** Card recharges (CLOUD, Stripe) and the Alipay deposit order, from user/user/dorecharge. */
    static Object recharge(ApiServer s, Call c) {
        Account a = c.account;
        int payMode = (int) c.num("pay_mode");
        if (payMode == PAY_MODE_ALIPAY) {
            if (c.num("balance") <= 0) {
                return answer(0, "Nothing to pay");
            }
            Payment p = BorrowRoutes.payment(s, a, c.num("balance"));
            Map<String, Object> m = answer(1, "Order made");
            m.put("recharge_no", p.id);
            return m;
        }
        if (payMode != PAY_MODE_CLOUD && payMode != PAY_MODE_STRIPE) {
            return answer(0, "This payment method is not offered");
        }
        return charge(s, a, (int) c.num("creditid"), c.str("code"), c.num("balance"));
    }

    /** Charges a saved card into the balance: the billing stand-in declines unless paid is set. */
    static Object charge(ApiServer s, Account a, int cardId, String cvv, double amount) {
        if (a.cards.stream().noneMatch(card -> card.id == cardId)) {
            return answer(0, "No such card");
        }
        if (cvv == null || !cvv.matches("[0-9]{3,4}")) {
            return answer(0, "Please enter the card's CVV");
        }
        if (amount <= 0) {
            return answer(0, "Nothing to pay");
        }
        Payment p = BorrowRoutes.payment(s, a, amount);
        p.toBalance = true;
        if (!BorrowRoutes.pay(s, p)) {
            return answer(0, "The card was declined");
        }
        Map<String, Object> m = answer(1, "Recharged " + money(amount));
        m.put("recharge_no", p.id);
        m.put("transaction_id", p.transactionId);
        return m;
    }
}
