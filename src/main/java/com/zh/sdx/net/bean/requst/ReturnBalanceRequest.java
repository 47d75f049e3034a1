/*
 * amount is a long that defaults to 0; callers set it after construction.
 */
package com.zh.sdx.net.bean.requst;

public class ReturnBalanceRequest extends BaseRequest {

    public long amount;

    public ReturnBalanceRequest(String token) {
        super(token);
    }
}
