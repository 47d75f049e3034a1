/*
 * Carries a recharge of balance by pay mode. Each of the two constructors fills a different subset
 * of fields.
 */
package com.zh.sdx.net.bean.requst;

public class RechargeRequest extends BaseRequest {

    public int pay_mode;
    public double balance;
    public int isAlipayAppPay;
    public int creditid;

    public String code;
    public String currency;


    public RechargeRequest(String token, int pay_mode, double balance, int isAlipayAppPay) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.isAlipayAppPay = isAlipayAppPay;
    }

    /**
     * Sets creditid, code and currency and leaves isAlipayAppPay at 0. The first constructor does
     * the reverse, leaving creditid 0 and code and currency null.
     */
    public RechargeRequest(String token, int pay_mode, double balance, int creditid, String code, String currency) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.creditid = creditid;
        this.code = code;
        this.currency = currency;
    }

}
