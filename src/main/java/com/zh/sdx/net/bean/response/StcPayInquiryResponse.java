/*
 * An int code and msg text, using msg rather than info.
 */
package com.zh.sdx.net.bean.response;

public class StcPayInquiryResponse {

	public int code;
	public String msg;

}
