/*
 * Sends only the identity fields that the base constructor derives from the token.
 */
package com.zh.sdx.net.bean.requst;

public class GetRechargeInfoRequest extends BaseRequest {

    public GetRechargeInfoRequest(String token) {
        super(token);
    }
}
