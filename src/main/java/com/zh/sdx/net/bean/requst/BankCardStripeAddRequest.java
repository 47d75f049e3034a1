/*
 * Pairs a Stripe card token with the caller's identity fields for adding a card.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardStripeAddRequest extends BaseRequest {
    public String stripe_token;

    public BankCardStripeAddRequest(String token, String stripe_token) {
        super(token);
        this.stripe_token = stripe_token;
    }
}
