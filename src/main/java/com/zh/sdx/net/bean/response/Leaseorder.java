/*
 * One lease order record, used both in the history list and in the single borrow info response; it
 * is Serializable and has only public fields.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class Leaseorder implements Serializable {

	public long year_month;
	public int id;
	public int oid;
	public int uid;
	public int sid;
	/**
	 * Money values such as per_price, amount, real_amount and payable_amount are strings, so parse
	 * them before doing arithmetic.
	 */
	public String per_price;
	public String date;
	public long starttime;
	public long endtime;
	public long hour;
	public long day;
	public String amount;
	public int source_type;
	public String out_order_no;
	public String deviceid;
	public String cabinetid;
	public int seller_rate;
	public int agent_rate;
	public String seller_brokerage;
	public String agent_brokerage;
	public int is_delete;
	public long create_time;
	public String real_amount;
	/**
	 * discountamount and coupon are typed Object, so they accept any value shape and callers must
	 * check the runtime type.
	 */
	public Object discountamount;
	public String payable_amount;
	public int billingunit;
	public int billingtime;
	public Object coupon;
	public int is_charge;
	public String name;
	public String sellername;

	public String currency_symbol;

	public int saler_id;


	public int status;
	public String formid;

	public String remarks;


	public int plat_rate;
	public String order_no;
	public String plat_brokerage;
	public int agent_id;

	public int alipay_auth;

}
