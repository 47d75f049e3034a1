/*
 * An int code, info text and a card_token string returned after adding a card.
 */
package com.zh.sdx.net.bean.response.userInfo;

public class BankCardStripeAddResponse {

	public int code;
	public String info;
	public String card_token;

}
