// Part of the API server stand-in: accounts, codes, logins, passwords, links and unlinks.
package com.zh.sdx.server;

import com.zh.sdx.server.ApiServer.Account;
import com.zh.sdx.server.ApiServer.Call;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.zh.sdx.server.ApiServer.answer;
import static com.zh.sdx.server.Routes.NOT_LOGGED_IN;

final class AccountRoutes {

    static void add(ApiServer s) {
        s.routes.put("user/verificationcode/sendsmscode", c -> {
            // In this stub the code is never sent by SMS: sendCode only stores it under prefix
            // plus number and writes it to the log, where test code reads it through codeSentTo.
            s.sendCode(phoneKey(c));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 1);
            m.put("errmsg", "The code was sent to +" + c.str("prefix") + " " + c.str("phone"));
            return m;
        });
        s.routes.put("user/email/sendemail", c -> {
            // No mail leaves this stub either: the code is stored under the lower-cased address
            // and logged.
            s.sendCode(c.str("email").toLowerCase());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 1);
            m.put("errmsg", "The code was sent to " + c.str("email"));
            return m;
        });
        s.routes.put("user/verificationcode/checkcode", c -> {
            if (!s.checkCode(phoneKey(c), c.str("code"))) {
                return "0";
            }
            Account owner = byPhone(s, c);
            if (owner != null && owner != c.account) {
                return "2";
            }
            if (c.account == null) {
                return "0";
            }
            if (owner == c.account) {
                c.account.phoneChecked = true;
                return "1";
            }
            // A free number becomes the caller's once its own number was checked: how the bound phone changes.
            if (!c.account.phoneChecked) {
                return "0";
            }
            c.account.phoneChecked = false;
            c.account.prefix = c.str("prefix");
            c.account.mobile = c.str("phone");
            return "1";
        });

        s.routes.put("user/user/register", c -> {
            if (!s.checkCode(phoneKey(c), c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            if (byPhone(s, c) != null) {
                return answer(0, "This phone number is already registered");
            }
            Account a = s.newAccount();
            a.prefix = c.str("prefix");
            a.mobile = c.str("phone");
            a.password = c.str("password");
            return answer(1, "Registered, please log in");
        });
        s.routes.put("user/email/register", c -> {
            String email = c.str("email").toLowerCase();
            if (!s.checkCode(email, c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            if (byEmail(s, email) != null) {
                return answer(0, "This e-mail is already registered");
            }
            Account a = s.newAccount();
            a.email = email;
            a.password = c.str("password");
            return answer(1, "Registered, please log in");
        });

        s.routes.put("user/user/login", c -> {
            Account a = byPhone(s, c);
            if (a == null || a.password == null || !a.password.equals(c.str("password"))) {
                return answer(0, "Wrong phone number or password");
            }
            return loggedIn("data", s.newSession(a));
        });
        s.routes.put("user/email/login", c -> {
            Account a = byEmail(s, c.str("email"));
            if (a == null || a.password == null || !a.password.equals(c.str("password"))) {
                return answer(0, "Wrong e-mail or password");
            }
            return loggedIn("email", a.email);
        });
        s.routes.put("user/google/login", c -> {
            Account a = s.first(x -> c.str("google_id").equals(x.google_id));
            if (a == null) {
                a = s.newAccount();
                a.google_id = c.str("google_id");
                a.google_display_name = c.str("google_display_name");
                a.name = a.google_display_name;
            }
            Map<String, Object> m = answer(1, "Logged in");
            m.put("google_id", a.google_id);
            return m;
        });
        s.routes.put("user/facebook/login", c -> {
            Account a = s.first(x -> c.str("facebook_id").equals(x.facebook_id));
            if (a == null) {
                a = s.newAccount();
                a.facebook_id = c.str("facebook_id");
                a.facebook_name = c.str("facebook_name");
                a.name = a.facebook_name;
                a.picture = c.str("facebook_picture");
            }
            Map<String, Object> m = answer(1, "Logged in");
            m.put("facebook_id", a.facebook_id);
            return m;
        });

        s.routes.put("user/user/find_back", c -> {
            if (!s.checkCode(phoneKey(c), c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            Account a = byPhone(s, c);
            if (a == null) {
                return answer(0, "This phone number is not registered");
            }
            a.password = c.str("password");
            return answer(1, "Password changed, please log in");
        });
        s.routes.put("user/email/find_back", c -> {
            String email = c.str("email").toLowerCase();
            if (!s.checkCode(email, c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            Account a = byEmail(s, email);
            if (a == null) {
                return answer(0, "This e-mail is not registered");
            }
            a.password = c.str("password");
            return answer(1, "Password changed, please log in");
        });
        s.routes.put("user/user/set_password", c -> {
            if (c.account == null) {
                return answer(0, NOT_LOGGED_IN);
            }
            String password = c.str("password");
            if (password == null || password.length() < 6) {
                return answer(0, "The password needs at least 6 characters");
            }
            c.account.password = password;
            return answer(1, "Password set");
        });

        s.routes.put("user/user/binding", c -> link(s, c, true));
        s.routes.put("user/user/unbind", c -> link(s, c, false));
    }

    /** Links (or unlinks) what the request carries: a phone, an e-mail, a Facebook or a Google account. */
    static Object link(ApiServer s, Call c, boolean bind) {
        Account me = c.account;
        if (me == null) {
            return answer(0, NOT_LOGGED_IN);
        }
        String type = c.str("login_type");
        if (c.str("phone") != null) {
            if (!s.checkCode(phoneKey(c), c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            Account owner = byPhone(s, c);
            Map<String, Object> refused = refused(bind, owner, me, "phone number");
            if (refused != null) {
                return refused;
            }
            me.prefix = bind ? c.str("prefix") : null;
            me.mobile = bind ? c.str("phone") : null;
        } else if (c.str("code") != null) {
            String email = c.str("email").toLowerCase();
            if (!s.checkCode(email, c.str("code"))) {
                return answer(0, "Wrong verification code");
            }
            Account owner = byEmail(s, email);
            Map<String, Object> refused = refused(bind, owner, me, "e-mail");
            if (refused != null) {
                return refused;
            }
            me.email = bind ? email : null;
        } else if (c.str("facebook_id") != null && !"5".equals(type)) {
            Account owner = s.first(a -> c.str("facebook_id").equals(a.facebook_id));
            Map<String, Object> refused = refused(bind, owner, me, "Facebook account");
            if (refused != null) {
                return refused;
            }
            me.facebook_id = bind ? c.str("facebook_id") : null;
            me.facebook_name = bind ? c.str("facebook_name") : null;
        } else if (c.str("google_id") != null && !"6".equals(type)) {
            Account owner = s.first(a -> c.str("google_id").equals(a.google_id));
            Map<String, Object> refused = refused(bind, owner, me, "Google account");
            if (refused != null) {
                return refused;
            }
            me.google_id = bind ? c.str("google_id") : null;
            me.google_display_name = bind ? c.str("google_display_name") : null;
        } else {
            return answer(0, "Nothing to link");
        }
        if (!bind) {
            return answer(1, "Unlinked");
        }
        // An account made by a Facebook or Google login has no password yet: code 2 asks for one.
        return me.password == null ? answer(2, "Linked, please set a login password") : answer(1, "Linked");
    }

    /** Refuses linking what another account has, or unlinking what this one has not; null if neither. */
    static Map<String, Object> refused(boolean bind, Account owner, Account me, String what) {
        if (bind && owner != null && owner != me) {
            return answer(0, "This " + what + " belongs to another account");
        }
        if (!bind && owner != me) {
            return answer(0, "This " + what + " is not linked to your account");
        }
        return null;
    }

    /** The account whose phone (prefix + number) the request names. */
    static Account byPhone(ApiServer s, Call c) {
        return s.first(a -> phoneKey(c).equals(a.prefix + a.mobile));
    }

    static Account byEmail(ApiServer s, String email) {
        return s.first(a -> email.equalsIgnoreCase(a.email));
    }

    static String phoneKey(Call c) {
        return c.str("prefix") + c.str("phone");
    }

    static Map<String, Object> loggedIn(String key, String value) {
        Map<String, Object> token = new LinkedHashMap<>();
        token.put(key, value);
        Map<String, Object> m = answer(1, "Logged in");
        m.put("0", token);
        return m;
    }
}
