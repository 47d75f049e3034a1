/*
 * Adds a Moid string to the identity fields derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class PayAskRequest extends BaseRequest {

    public String Moid;

    public PayAskRequest(String token, String moid) {
        super(token);
        Moid = moid;
    }
}
