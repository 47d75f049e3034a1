/*
 * Returns a status code, an info message and a list of Leaseorder records.
 */
package com.zh.sdx.net.bean.response;

import java.util.List;

public class BorrowHistoryResponse {

	public int code;
	public String info;
	public List<Leaseorder> leaseorder;
}
