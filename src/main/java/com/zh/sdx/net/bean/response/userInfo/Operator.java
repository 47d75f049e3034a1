/*
 * Serializable operator profile holding name, logo, email, servicephone and domain strings.
 */
package com.zh.sdx.net.bean.response.userInfo;

import java.io.Serializable;

public class Operator implements Serializable {

	public String name;
	public String logo;
	public String email;
	public String servicephone;
	public String domain;

}
