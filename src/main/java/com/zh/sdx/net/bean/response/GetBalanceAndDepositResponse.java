/*
 * Status, message, and the deposit and balance amounts, held as strings rather than numbers.
 */
package com.zh.sdx.net.bean.response;

public class GetBalanceAndDepositResponse {

	public int code;
	public String info;
	public String deposit;
	public String balance;
}
