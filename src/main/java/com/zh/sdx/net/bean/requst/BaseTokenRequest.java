/*
 * Sends only the identity fields that the base constructor derives from the token.
 */
package com.zh.sdx.net.bean.requst;

public class BaseTokenRequest extends BaseRequest {
    public BaseTokenRequest(String token) {
        super(token);
    }
}
