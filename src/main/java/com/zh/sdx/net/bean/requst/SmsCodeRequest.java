/*
 * Carries a phone and prefix. No token is read, so login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class SmsCodeRequest extends BaseRequest {

    public String phone;
    public String prefix;


    public SmsCodeRequest(String phone, String prefix) {
        this.phone = phone;
        this.prefix = prefix;
    }
}
