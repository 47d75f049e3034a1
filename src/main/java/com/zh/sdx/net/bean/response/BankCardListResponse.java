/*
 * Lists stored cards along with a status code and info message, and both the response and each
 * Card implement Serializable.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;
import java.util.List;

public class BankCardListResponse implements Serializable {

	public int code;
	public String info;
	/**
	 * list starts as null until it is assigned, so check it before iterating.
	 */
	public List<Card> list;

	/**
	 * Card is a non-static inner class, so Java serialization of a Card also writes its enclosing
	 * response.
	 */
	public class Card implements Serializable {
		public int id;
		public int pay_mode;
		public int oid;
		public String token_name;
		public String credit_email;
		public String credit_card;
		public String bank;
		public String expiration_date;
		public String first_name;
		public String last_name;
		public String mobile;
		public String company;
		public String address;
		public String country;
		public String state;
		public String city;
		public String zip;
		public String identity;
		public String remark;
		public long create_time;
		public long update_time;
	}

}
