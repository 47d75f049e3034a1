/*
 * Status and info message, with code held as a String rather than an int.
 */
package com.zh.sdx.net.bean.response;

public class FindPasswordResponse {

	public String code;
	public String info;
}
