/*
 * Status code and info message from returning a balance.
 */
package com.zh.sdx.net.bean.response;

public class ReturnBalanceResponse {

	public int code;
	public String info;
}
