/*
 * Logo and introduce strings, embedded in AboutPlatformResponse.
 */
package com.zh.sdx.net.bean.response.aboutUs;

public class Operator {

	public String logo;
	public String introduce;

}
