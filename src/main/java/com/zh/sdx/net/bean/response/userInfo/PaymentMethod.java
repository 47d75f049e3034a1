/*
 * One payment method with its ids, pay_sign, remark, pay_mode, add_time and a list of Currency
 * entries.
 */
package com.zh.sdx.net.bean.response.userInfo;

import java.util.List;

public class PaymentMethod {

	public int id;
	public int oid;
	public int pay_id;
	public String pay_sign;
	public String remark;
	public int is_delete;
	public int pay_mode;
	public long add_time;
	public List<Currency> currency;

	/**
	 * Builds the text by concatenation, so null strings print as null, and currency prints through
	 * List.toString, which shows each Currency in the default Object form because Currency
	 * declares no toString.
	 */
	@Override
	public String toString() {
		return "PaymentMethod{" +
				"id=" + id +
				", oid=" + oid +
				", pay_id=" + pay_id +
				", pay_sign='" + pay_sign + '\'' +
				", remark='" + remark + '\'' +
				", is_delete=" + is_delete +
				", pay_mode=" + pay_mode +
				", add_time=" + add_time +
				", currency=" + currency +
				'}';
	}

	/**
	 * Non-static inner class, so each Currency is tied to an enclosing PaymentMethod instance.
	 */
	public class Currency {

		public int id;
		public int oid;
		public int pay_id;
		public String currency_abbreviation;
		public String currency_symbol;
		public String sign;
		public int is_delete;
		public long add_time;
	}
}
