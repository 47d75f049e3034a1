/*
 * Only a status code and an info message.
 */
package com.zh.sdx.net.bean.response;

public class PayfortCheckResponse {

	public int code;
	public String info;
}
