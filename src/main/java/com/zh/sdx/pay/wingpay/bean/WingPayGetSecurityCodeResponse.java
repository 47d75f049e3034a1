/*
 * Response bean that adds only a msg string to the fields it inherits.
 */
package com.zh.sdx.pay.wingpay.bean;

import com.zh.sdx.pay.bean.BaseResponse;

public class WingPayGetSecurityCodeResponse extends BaseResponse {

    public String msg;


}
