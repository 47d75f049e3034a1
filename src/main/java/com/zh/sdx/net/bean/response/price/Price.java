/*
 * Pricing details, where amount and ceiling are strings, balance and deposit are doubles, and
 * enough is a boolean.
 */
package com.zh.sdx.net.bean.response.price;

import java.io.Serializable;

public class Price implements Serializable {

	public int id;
	public String amount;
	public boolean enough;
	public int freetime;
	public int billingunit;
	public int billingtime;
	public String ceiling;
	public double balance;
	public double deposit;
	public String currency_symbol;
	public String currency;

}
