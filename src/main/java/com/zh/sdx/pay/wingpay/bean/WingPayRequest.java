/*
 * Recharge request bean that adds wing_account, wing_phone and security_code to the token, pay
 * mode and amount it hands to the superclass constructor.
 */
package com.zh.sdx.pay.wingpay.bean;

import com.zh.sdx.pay.bean.BaseRechargeRequest;

public class WingPayRequest extends BaseRechargeRequest {

    public String wing_account;
    public String wing_phone;
    public String security_code;

    public WingPayRequest(String token, int payMode, double amount, String wing_account, String wing_phone, String security_code) {
        super(token, payMode, amount);
        this.wing_account = wing_account;
        this.wing_phone = wing_phone;
        this.security_code = security_code;
    }



}
