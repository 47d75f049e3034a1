/*
 * Adds a cid string to the identity fields derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class GetPriceRequest extends BaseRequest {


    public String cid;

    public GetPriceRequest(String token, String cid) {
        super(token);
        this.cid = cid;
    }
}
