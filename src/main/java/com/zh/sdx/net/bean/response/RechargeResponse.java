/*
 * Recharge result: String code, info, recharge_no and transaction_id, plus a Data record with the
 * payment details.
 */
package com.zh.sdx.net.bean.response;

public class RechargeResponse {

	public String code;
	public String info;
	public String recharge_no;
	public String transaction_id;
	public Data data;

	/**
	 * Data holds every value as a String except the long create_time and update_time, and it
	 * includes PaReq and AcsUrl.
	 */
	public class Data {

		public String user_type;
		public String user_id;
		public String sid;
		public String oid;
		public String mobile;
		public String order_title;
		public String credit_card;
		public String expiration_date;
		public String invoice_number;
		public String amount;
		/**
		 * TransactionId is a separate field from both the outer transaction_id and
		 * auth_transaction_id.
		 */
		public String TransactionId;
		public String auth_transaction_id;
		public String order_no;
		public String transaction_ref_id;
		public String PaReq;
		public long update_time;
		public long create_time;
		public String AcsUrl;
	}
}
