/*
 * Borrow request for ePay that adds a session id and a payment token id to the cabinet, pay mode
 * and order fields of BaseBorrowRequest.
 */
package com.zh.sdx.pay.ePay.bean;

import com.zh.sdx.pay.bean.BaseBorrowRequest;

import java.io.Serializable;

public class EPayBorrowRequest extends BaseBorrowRequest implements Serializable {

    public String sessionid;
    public String paymentTokenid;

    public EPayBorrowRequest(String token, String cabinetid, int pay_mode, String order_no, String sessionid, String paymentTokenid) {
        super(token, cabinetid, pay_mode, order_no);
        this.sessionid = sessionid;
        this.paymentTokenid = paymentTokenid;
    }

}
