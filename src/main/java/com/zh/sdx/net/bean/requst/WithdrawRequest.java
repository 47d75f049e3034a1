/*
 * Adds a withdrawal amount to the identity fields derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class WithdrawRequest extends BaseRequest {
    public double amount;

    public WithdrawRequest(String token, double amount) {
        super(token);
        this.amount = amount;
    }
}
