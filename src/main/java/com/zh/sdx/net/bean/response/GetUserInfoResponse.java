/*
 * Status, message, the userInfo User and Operator, and a list of PaymentMethod entries, each
 * carrying its own Currency list.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.userInfo.Operator;
import com.zh.sdx.net.bean.response.userInfo.PaymentMethod;
import com.zh.sdx.net.bean.response.userInfo.User;

import java.io.Serializable;
import java.util.List;

public class GetUserInfoResponse implements Serializable {

	public int code;
	public String info;
	public User user;
	public Operator operator;
	public List<PaymentMethod> paymentMethod;
}
