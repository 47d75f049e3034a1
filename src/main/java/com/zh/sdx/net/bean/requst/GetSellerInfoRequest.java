/*
 * Selects a seller by id. The no-argument form leaves id at 0.
 */
package com.zh.sdx.net.bean.requst;

public class GetSellerInfoRequest extends BaseRequest {

    public int id;

    public GetSellerInfoRequest() {
    }

    public GetSellerInfoRequest(int id) {
        this.id = id;
    }
}
