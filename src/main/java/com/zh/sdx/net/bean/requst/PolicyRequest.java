/*
 * Requests by a types number. No token is read, so login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class PolicyRequest extends BaseRequest {

    public int types;

    public PolicyRequest(int types) {
        this.types = types;
    }
}
