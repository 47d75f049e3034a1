/*
 * Request bean that adds wing_transaction_id to the borrow fields it inherits. The first four
 * constructor arguments go straight to the superclass constructor, and only the last one is stored
 * here.
 */
package com.zh.sdx.pay.wingpay.bean;

import com.zh.sdx.pay.bean.BaseBorrowRequest;

import java.io.Serializable;

public class WingPayBorrowRequest extends BaseBorrowRequest implements Serializable {

    public String wing_transaction_id;

    public WingPayBorrowRequest(String cabinetid, String formid, int pay_mode, String order_no, String wing_transaction_id) {
        super(cabinetid, formid, pay_mode, order_no);
        this.wing_transaction_id = wing_transaction_id;
    }


    /**
     * Lists wing_transaction_id first and then the inherited fields, token and login ids included,
     * so logging this object writes the token value into the log.
     */
    @Override
    public String toString() {
        return "WingPayBorrowRequest{" +
                "wing_transaction_id='" + wing_transaction_id + '\'' +
                ", cabinetid='" + cabinetid + '\'' +
                ", formid='" + formid + '\'' +
                ", pay_mode=" + pay_mode +
                ", order_no='" + order_no + '\'' +
                ", oid=" + oid +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", facebook_id='" + facebook_id + '\'' +
                ", google_id='" + google_id + '\'' +
                ", login_type='" + login_type + '\'' +
                '}';
    }
}
