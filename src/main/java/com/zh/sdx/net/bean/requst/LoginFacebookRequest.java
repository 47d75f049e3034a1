/*
 * Carries a Facebook id and profile details (email, picture, names) for a Facebook login.
 */
package com.zh.sdx.net.bean.requst;

import com.zh.sdx.util.SharePreferencesUtil;

public class LoginFacebookRequest extends BaseRequest {

    public String facebook_email;
    public String facebook_picture;
    public String facebook_name;
    public String facebook_first_name;
    public String facebook_last_name;


    public LoginFacebookRequest(String facebook_id, String email, String picture, String name, String first_name, String last_name) {
        // The base constructor runs on the stored token, so login_type reflects that value. The
        // facebook_id set next replaces whatever the base derived, and login_type is not
        // recomputed.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.facebook_id = facebook_id;
        this.facebook_email = email;
        this.facebook_picture = picture;
        this.facebook_name = name;
        this.facebook_first_name = first_name;
        this.facebook_last_name = last_name;
    }

}
