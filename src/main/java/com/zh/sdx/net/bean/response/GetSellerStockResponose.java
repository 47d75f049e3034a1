/*
 * Three int counters (stock, surplus and devicenum) with no status code or message.
 */
package com.zh.sdx.net.bean.response;

public class GetSellerStockResponose {

	public int stock;
	public int surplus;
	public int devicenum;
}
