/*
 * An int code, msg text and a data object holding only the RefNum string.
 */
package com.zh.sdx.net.bean.response;

public class StcPayResponse {

	public int code;
	public String msg;
	public StcPayResult data;

	public class StcPayResult {
		public String RefNum;
	}
}
