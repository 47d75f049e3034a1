/*
 * Adds a refNum string to the identity fields derived from the token.
 */
package com.zh.sdx.net.bean.requst;

public class StcPayInquiryRequest extends BaseRequest {
    public String refNum;

    public StcPayInquiryRequest(String token, String refNum) {
        super(token);
        this.refNum = refNum;
    }
}
