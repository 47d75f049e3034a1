/*
 * Sends only the identity fields that the base constructor derives from the token.
 */
package com.zh.sdx.net.bean.requst;

public class GetUserInfoRequest extends BaseRequest {

    public GetUserInfoRequest(String token) {
        super(token);
    }
}
