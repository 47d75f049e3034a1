/*
 * Request body holding an email address and a code, with the session token passed in by the caller
 * rather than read from preferences.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;

public class EmailBindRequeset extends BaseRequest {
    public String email;
    public String code;

    public EmailBindRequeset(String token,String email, String code) {
        super(token);
        this.email = email;
        this.code = code;
    }
}
