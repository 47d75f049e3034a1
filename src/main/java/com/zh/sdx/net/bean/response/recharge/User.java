/*
 * Deposit and balance as strings, separate from the larger userInfo User class.
 */
package com.zh.sdx.net.bean.response.recharge;

public class User {

	public String deposit;
	public String balance;

}
