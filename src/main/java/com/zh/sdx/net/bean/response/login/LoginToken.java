/*
 * Two strings, email and data, carried inside LoginResponse.
 */
package com.zh.sdx.net.bean.response.login;

public class LoginToken {
	public String email;
	public String data;
}
