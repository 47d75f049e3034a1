/*
 * String code plus an errmsg field instead of the info field that most responses use.
 */
package com.zh.sdx.net.bean.response;

public class SmsCodeResponse {

	public String code;
	public String errmsg;
}
