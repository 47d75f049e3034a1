/*
 * Carries a card number and remark for updating a card, together with the identity derived from
 * the token.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardModifyRequest extends BaseRequest {

    public String credit_card;

    public String remark;

    public BankCardModifyRequest(String token, String credit_card, String remark) {
        super(token);
        this.credit_card = credit_card;
        this.remark = remark;
    }
}
