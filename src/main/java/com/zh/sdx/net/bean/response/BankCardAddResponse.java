/*
 * Carries a status code, an info message and the stored card record in data after a card is added.
 */
package com.zh.sdx.net.bean.response;

public class BankCardAddResponse {

	public int code;
	public String info;
	public Data data;

	/**
	 * Data is a non-static inner class, so each instance belongs to an enclosing
	 * BankCardAddResponse.
	 */
	public class Data {
		public String id;
		public String credit_email;
		public String credit_card;
		public String first_name;
		public String last_name;
		public String mobile;
		public String email;
		public String facebook_id;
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
