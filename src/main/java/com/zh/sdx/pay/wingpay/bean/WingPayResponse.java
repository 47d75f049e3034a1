/*
 * Response bean with a msg and a nested data object. Data holds order_no and a response whose
 * fields, amounts, fees and exchange rate included, are all kept as strings rather than numbers.
 */
package com.zh.sdx.pay.wingpay.bean;

import com.zh.sdx.pay.bean.BaseResponse;

public class WingPayResponse extends BaseResponse {

    public String msg;
    public DataBean data;


    public static class DataBean {

        public String order_no;
        public ResponseBean response;


        public static class ResponseBean {
            public String currency;
            public String commission;
            public String amount;
            public String fee;
            public String total;
            public String transaction_id;
            public String remark;
            public String balance;
            public String exchange_rate;
        }
    }


}
