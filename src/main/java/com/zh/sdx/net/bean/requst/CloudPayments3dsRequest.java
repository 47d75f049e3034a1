/*
 * Holds the data for completing a CloudPayments 3-D Secure step: card id, user and order ids,
 * TransactionId, PaRes, currency, pay mode, amount and user type. There is no constructor, so
 * callers set every field, and login_type stays null.
 */
package com.zh.sdx.net.bean.requst;

public class CloudPayments3dsRequest extends BaseRequest {

    public int creditid;
    public String user_id;
    public String order_no;
    public String TransactionId;
    public String PaRes;
    public String currency;

    public int pay_mode;
    public double balance;
    public String user_type;

    @Override
    public String toString() {
        return "CloudPayments3dsRequest{" +
                "creditid='" + creditid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", order_no='" + order_no + '\'' +
                ", TransactionId='" + TransactionId + '\'' +
                ", PaRes='" + PaRes + '\'' +
                ", currency='" + currency + '\'' +
                ", pay_mode=" + pay_mode +
                ", balance='" + balance + '\'' +
                ", user_type='" + user_type + '\'' +
                '}';
    }
}
