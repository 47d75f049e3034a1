/*
 * Carries pay mode, balance, currency and a cloud_token string alongside the token-derived
 * identity. The constructor copies all four values straight through.
 */
package com.zh.sdx.net.bean.requst;

public class GooglePayRequest extends BaseRequest {

    public int pay_mode;
    public double balance;
    public String currency;
    public String cloud_token;

    public GooglePayRequest(String token, int pay_mode, double balance, String currency, String cloud_token) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.currency = currency;
        this.cloud_token = cloud_token;
    }
}
