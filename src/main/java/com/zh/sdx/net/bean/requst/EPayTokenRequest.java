/*
 * Carries a purchase amount and currency, both as strings, along with the token-derived identity
 * fields.
 */
package com.zh.sdx.net.bean.requst;

public class EPayTokenRequest extends BaseRequest {
    public EPayTokenRequest(String token, String purchaseAmount, String purchaseCurrency) {
        super(token);
        this.purchaseAmount = purchaseAmount;
        this.purchaseCurrency = purchaseCurrency;
    }

    public String purchaseAmount;
    public String purchaseCurrency;

}
