/*
 * Carries cabinet and form ids for a borrow, with an optional pay mode.
 */
package com.zh.sdx.net.bean.requst;

public class BorrowRequest extends BaseRequest {

    public String formid;

    public String cabinetid;

    public String pay_mode = "4";

    public BorrowRequest(String token, String cabinetid, String formid, int pay_mode) {
        super(token);
        this.cabinetid = cabinetid;
        this.formid = formid;
        // Only a positive mode replaces the default. For example, 3 gives "3", while 0 or a
        // negative value keeps "4".
        if (pay_mode > 0) {
            this.pay_mode =  pay_mode + "";
        }
    }
}
