/*
 * Borrow result: int code, info message, and orderid, deviceid and cabinetid strings.
 */
package com.zh.sdx.net.bean.response;

public class BorrowResponse {

	public int code;
	public String info;
	public String orderid;
	public String deviceid;
	public String cabinetid;
}
