/*
 * Adds a money amount to the identity fields derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class ReferenceRequest extends BaseRequest {
    public double money;

    public ReferenceRequest(String token, double money) {
        super(token);
        this.money = money;
    }
}
