/*
 * Status and info after registering, with code held as a String rather than an int.
 */
package com.zh.sdx.net.bean.response;

public class RegisterResponse {

	public String code;
	public String info;
}
