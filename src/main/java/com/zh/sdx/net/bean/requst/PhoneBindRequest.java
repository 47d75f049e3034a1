/*
 * Carries phone, prefix and code together with the identity derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class PhoneBindRequest extends BaseRequest {

    public String phone;
    public String code;
    public String prefix;

    public PhoneBindRequest(String token, String phone, String code, String prefix) {
        super(token);
        this.phone = phone;
        this.code = code;
        this.prefix = prefix;
    }
}
