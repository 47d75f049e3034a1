/*
 * An int code, msg text and a stripe_customer_id string.
 */
package com.zh.sdx.net.bean.response;

public class StripeIdResponse {

	public int code;
	public String msg;
	public String stripe_customer_id;
}
