/*
 * Recharge request body that adds the pay mode and amount to the token held by BaseRequest;
 * PayUtil.submitPay posts it.
 */
package com.zh.sdx.pay.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;

public class BaseRechargeRequest extends BaseRequest {

    public int pay_mode;
    public double balance;

    private BaseRechargeRequest() {
        super();
    }

    public BaseRechargeRequest(String token, int pay_mode, double balance) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
    }
}
