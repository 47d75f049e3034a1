/*
 * Carries the card id, sid, amount, code and currency for a card authorisation, together with
 * identity derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardAuthRequest extends BaseRequest {
    public int sid;
    public int creditid;
    /**
     * The constructor never changes pay_mode, so it is always "5". The "5" default for currency is
     * always overwritten by the constructor argument.
     */
    public String pay_mode = "5";
    public double amount;
    public String code;
    public String currency = "5";

    public BankCardAuthRequest(String token, int sid, int creditid, double amount, String code, String currency) {
        super(token);
        this.sid = sid;
        this.creditid = creditid;
        this.amount = amount;
        this.code = code;
        this.currency = currency;
    }
}
