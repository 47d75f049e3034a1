/*
 * Prepaid amount, currency symbol and deposit, all held as strings.
 */
package com.zh.sdx.net.bean.response.recharge;

public class Operator {

	public String prepaidamount;
	public String currency_symbol;
	public String deposit;

}
