/*
 * Selects a seller's stock by sid. The no-argument form leaves sid at 0.
 */
package com.zh.sdx.net.bean.requst;

public class GetSellerStockRequest extends BaseRequest {

    public int sid;

    public GetSellerStockRequest() {
    }

    public GetSellerStockRequest(int sid) {
        this.sid = sid;
    }
}
