package com.zh.sdx.net.bean.requst;

/**
 * Identifies the user by e-mail only. No token is derived, and login_type is null.
 */
public class RegisterEmailRequest extends BaseRequest {
    public String password;
    public String code;

    public RegisterEmailRequest(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }
}
