/*
 * Carries email and password. Neither constructor parses a token, so login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class LoginEmailRequest extends BaseRequest {

    public String password;

    public LoginEmailRequest() {
    }

    public LoginEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
