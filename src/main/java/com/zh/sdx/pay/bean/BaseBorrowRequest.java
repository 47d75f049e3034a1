/*
 * Request body for starting a borrow at a cabinet: BaseRequest holds the token, and this adds the
 * cabinet id, pay mode and order number, with formid set to empty.
 */
package com.zh.sdx.pay.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;

import java.io.Serializable;

public class BaseBorrowRequest extends BaseRequest implements Serializable {

    public String cabinetid;
    public String formid;
    public int pay_mode;
    public String order_no;

    private BaseBorrowRequest() {
        super();
    }

    public BaseBorrowRequest(String token, String cabinetid, int pay_mode, String order_no) {
        super(token);
        this.cabinetid = cabinetid;
        this.formid = "";
        this.pay_mode = pay_mode;
        this.order_no = order_no;
    }
}
