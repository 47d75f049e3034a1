/*
 * Carries a Google id, email and display name for a Google login.
 */
package com.zh.sdx.net.bean.requst;

import com.zh.sdx.util.SharePreferencesUtil;

public class LoginGoogleRequest extends BaseRequest {

    public String google_email;
    public String google_display_name;


    public LoginGoogleRequest(String id, String email, String display_name) {
        // login_type is computed from the stored token before google_id is overwritten here, and
        // it is not recomputed afterwards.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.google_id = id;
        this.google_email = email;
        this.google_display_name = display_name;
    }

}
