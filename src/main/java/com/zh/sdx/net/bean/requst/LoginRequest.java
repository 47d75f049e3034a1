/*
 * Carries phone, dialling prefix and password for a phone login. Neither constructor reads a
 * token, so login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class LoginRequest extends BaseRequest {

    public String phone;
    public String password;
    public String prefix;

    public LoginRequest() {
    }


    public LoginRequest(String phone, String password, String prefix) {
        this.phone = phone;
        this.password = password;
        this.prefix = prefix;
    }
}
