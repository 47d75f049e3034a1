/*
 * Wraps one Leaseorder and has no status code or info field.
 */
package com.zh.sdx.net.bean.response;

public class BorrowInfoResponse {

	public Leaseorder leaseorder;
}
