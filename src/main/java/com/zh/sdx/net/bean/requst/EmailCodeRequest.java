/*
 * Sets only email directly. The no-argument base leaves login_type null.
 */
package com.zh.sdx.net.bean.requst;

public class EmailCodeRequest extends BaseRequest {

    public EmailCodeRequest(String email) {
        this.email = email;
    }

}
