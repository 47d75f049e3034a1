/*
 * Names the card to delete by id, alongside the token-derived identity.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardDeleteRequest extends BaseRequest {

    public int id;

    public BankCardDeleteRequest(String token, int id) {
        super(token);
        this.id = id;
    }

}
