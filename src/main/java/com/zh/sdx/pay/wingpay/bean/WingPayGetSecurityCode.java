/*
 * Recharge request bean that carries wing_account and phone_number on top of the token, pay mode
 * and amount it passes to its superclass constructor.
 */
package com.zh.sdx.pay.wingpay.bean;

import com.zh.sdx.pay.bean.BaseRechargeRequest;

public class WingPayGetSecurityCode extends BaseRechargeRequest {

    public String wing_account;
    public String phone_number;

    public WingPayGetSecurityCode(String token, int payMode, double amount, String wing_account, String phone_number) {
        super(token, payMode, amount);
        this.wing_account = wing_account;
        this.phone_number = phone_number;
    }

}
