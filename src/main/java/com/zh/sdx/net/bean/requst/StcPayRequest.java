/*
 * Carries pay mode, balance, an STC Pay phone number and currency along with the token-derived
 * identity.
 */
package com.zh.sdx.net.bean.requst;

public class StcPayRequest extends BaseRequest {
    public String stcPayPhone;
    public int pay_mode;
    public double balance;
    /**
     * The constructor never sets language, so it stays null until a caller assigns it.
     */
    public String language;
    public String currency;

    public StcPayRequest(String token, int pay_mode, double balance, String stcPayPhone, String currency) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.stcPayPhone = stcPayPhone;
        this.currency = currency;
    }
}
