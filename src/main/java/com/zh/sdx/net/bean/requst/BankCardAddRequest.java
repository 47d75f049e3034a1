/*
 * Holds the fields for adding a card: billing address, holder name and identity, card number,
 * email, expiry, security code, pay mode and a cloud token. The constructor sets only the identity
 * fields; callers assign the rest.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardAddRequest extends BaseRequest {
    public int pay_mode;
    public int id;
    public String company;
    public String city;
    public String zip;
    public String country;
    public String state;
    public String address;
    public String first_name;
    public String last_name;
    public String identity;
    public String remark;
    public String credit_card;
    public String credit_email;
    public String expiration_date;
    public String cvv;
    public String cloud_token;


    public BankCardAddRequest(String token) {
        super(token);
    }

}
