/*
 * Status and message for binding a phone, with code held as a String.
 */
package com.zh.sdx.net.bean.response;

public class PhoneBindResponse {

	public String code;
	public String info;
}
