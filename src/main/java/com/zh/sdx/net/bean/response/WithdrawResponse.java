/*
 * Only a status code and an info message for a withdrawal.
 */
package com.zh.sdx.net.bean.response;

public class WithdrawResponse {

	public int code;
	public String info;
}
