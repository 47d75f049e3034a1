/*
 * Base of the request beans. Its token-taking constructor sorts the token into exactly one
 * identity field, then records a login type code for whichever field was set. Subclasses either
 * pass a token up or use the no-argument form and set their own fields.
 */
package com.zh.sdx.net.bean.requst;

import android.text.TextUtils;

import com.zh.sdx.util.SharePreferencesUtil;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    public String token;

    public String facebook_id;
    public String google_id;
    public String email;
    public String login_type;

    public int oid = 1;

    /**
     * token must be non-null, because contains is called on it. A token holding the TAG_FB marker
     * goes to facebook_id with the marker stripped, and login_type becomes "5". A plain token with
     * a stored phone goes to token, giving "3".
     */
    public BaseRequest(String token) {
        String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
        if (token.contains(SharePreferencesUtil.TAG_FB)) {
            this.facebook_id = token.replace(SharePreferencesUtil.TAG_FB, "");
        } else if (token.contains(SharePreferencesUtil.TAG_GOOGLE)) {
            this.google_id = token.replace(SharePreferencesUtil.TAG_GOOGLE, "");
        } else if (!TextUtils.isEmpty(userPhone)) {
            this.token = token;
        } else {
            this.email = token;
        }
        login_type = String.valueOf(currentLoginType());
    }

    /**
     * Skips the login type step, so login_type stays null unless a subclass sets it.
     */
    public BaseRequest() {
    }

    // Login type code sent to the server, derived from which identifier is set
    private int currentLoginType() {
        // The fields are checked in this order and the first non-null one wins. The default 1
        // applies only when none is set.
        if (token != null) {
            return 3;
        } else if (facebook_id != null) {
            return 5;
        } else if (google_id != null) {
            return 6;
        } else if (email != null) {
            return 4;
        }
        return 1;
    }

}
