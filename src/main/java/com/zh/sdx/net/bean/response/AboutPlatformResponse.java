/*
 * Wraps one aboutUs Operator, which carries a logo and introduce text.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.aboutUs.Operator;

public class AboutPlatformResponse {

	public Operator operator;

}
