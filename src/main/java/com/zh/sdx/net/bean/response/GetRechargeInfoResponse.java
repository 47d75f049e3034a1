/*
 * Status, message, and recharge-package User and Operator objects that give balance, deposit,
 * prepaid amount and currency symbol.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.recharge.Operator;
import com.zh.sdx.net.bean.response.recharge.User;

import java.io.Serializable;

public class GetRechargeInfoResponse implements Serializable {

	public int code;
	public String info;
	public User user;
	public Operator operator;
}
