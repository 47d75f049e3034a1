/*
 * Holds only the status code and info message for a card deletion.
 */
package com.zh.sdx.net.bean.response;

public class BankCardDeleteResponse {

	public int code;
	public String info;
}
