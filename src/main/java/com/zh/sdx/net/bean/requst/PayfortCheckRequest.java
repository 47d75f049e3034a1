/*
 * Holds card and merchant fields for a Payfort check. Only the identity fields are set at
 * construction; callers fill in token_name, card details, fort_id and the rest.
 */
package com.zh.sdx.net.bean.requst;

public class PayfortCheckRequest extends BaseRequest {

    public String token_name;
    public String card_number;
    public String expiry_date;
    public String card_holder_name;
    public String currency;
    public String fort_id;
    public String customer_email;
    public String merchant_reference;

    public PayfortCheckRequest(String token) {
        super(token);
    }
}
