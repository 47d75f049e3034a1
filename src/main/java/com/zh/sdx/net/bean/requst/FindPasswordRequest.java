/*
 * Carries phone, dialling prefix, password and code for password recovery. No token is read, so
 * login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class FindPasswordRequest extends BaseRequest {

    public String phone;
    public String password;
    public String code;
    public String prefix;


    public FindPasswordRequest(String phone, String password, String code, String prefix) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.prefix = prefix;
    }

}
