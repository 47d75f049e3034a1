/*
 * Holds what Gson fills from the user-info answer. Under Gson's default naming, each JSON key must
 * equal a field name, and a renamed field simply stays null or 0. The pay modes are a public list
 * that callers read directly. The user is reached only through getUser, whose bean exposes
 * accessors but gives setters only for the contact and social fields.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.response.userInfo.PaymentMethod;

import java.util.List;

/**
 * The parsed answer of user/user/getinfo: the user and the pay modes the operator offers.
 */
public class UserInfo {

    public List<PaymentMethod> paymentMethod;

    /**
     * Null until an answer that includes a user has been parsed, so callers check getUser() before
     * reading it.
     */
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private int id;
        private String mobile;
        private String email;
        private String facebook_id;
        private String facebook_name;
        private String google_id;
        private String google_display_name;
        private String houtai_url;
        /**
         * Public and without an accessor, unlike the other fields, so it is read directly.
         */
        public String stripe_customer_id;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFacebook_id() {
            return facebook_id;
        }

        public void setFacebook_id(String facebook_id) {
            this.facebook_id = facebook_id;
        }

        public String getFacebook_name() {
            return facebook_name;
        }

        public void setFacebook_name(String facebook_name) {
            this.facebook_name = facebook_name;
        }

        public String getGoogle_id() {
            return google_id;
        }

        public void setGoogle_id(String google_id) {
            this.google_id = google_id;
        }

        public String getGoogle_display_name() {
            return google_display_name;
        }

        public void setGoogle_display_name(String google_display_name) {
            this.google_display_name = google_display_name;
        }

        public String getHoutai_url() {
            return houtai_url;
        }
    }
}
