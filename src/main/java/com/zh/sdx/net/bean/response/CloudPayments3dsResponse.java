/*
 * Holds an int code, info text, an int transaction_id and pay_mode.
 */
package com.zh.sdx.net.bean.response;

public class CloudPayments3dsResponse {

	public int code;
	public String info;
	public int transaction_id;
	public int pay_mode;
}
