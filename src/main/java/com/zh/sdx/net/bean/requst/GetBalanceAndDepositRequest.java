/*
 * Sends only the identity fields that the base constructor derives from the token.
 */
package com.zh.sdx.net.bean.requst;

public class GetBalanceAndDepositRequest extends BaseRequest {

    public GetBalanceAndDepositRequest(String token) {
        super(token);
    }
}
