package com.zh.sdx.net.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zh.sdx.net.bean.response.login.LoginToken;

public class LoginResponse {

	/**
	 * code is a String; compare with equals, not ==.
	 */
	public String code;
	public String info;
	// The token object arrives under the JSON key "0"
	@SerializedName("0")
	public LoginToken loginToken;
	public String facebook_id;
	public String google_id;


}
