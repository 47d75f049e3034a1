/*
 * Carries an order id. The no-argument base leaves login_type null.
 */
package com.zh.sdx.net.bean.requst;

public class BorrowInfoRequest extends BaseRequest {

    public String orderid;

    public BorrowInfoRequest(String orderId) {
        orderid = orderId;
    }
}
