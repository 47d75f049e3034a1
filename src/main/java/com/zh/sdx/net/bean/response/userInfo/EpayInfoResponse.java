/*
 * Serializable holder for an int code, sessionid, paymentTokenid and the success and fail URLs,
 * with no info field.
 */
package com.zh.sdx.net.bean.response.userInfo;

import java.io.Serializable;

public class EpayInfoResponse implements Serializable {

	public int code;
	public String sessionid;
	public String paymentTokenid;
	public String successUrl;
	public String failUrl;

}
