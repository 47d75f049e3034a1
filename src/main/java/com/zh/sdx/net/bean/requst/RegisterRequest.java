/*
 * Carries phone, prefix, password and code for registration. No token is read, so login_type stays
 * null.
 */
package com.zh.sdx.net.bean.requst;

public class RegisterRequest extends BaseRequest {

    public String phone;
    public String password;
    public String code;
    public String prefix;


    public RegisterRequest(String phone, String password, String code, String prefix) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.prefix = prefix;
    }
}
