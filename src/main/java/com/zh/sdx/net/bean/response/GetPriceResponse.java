/*
 * Status, message, an int seller and the Price details, all Serializable together.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.price.Price;

import java.io.Serializable;

public class GetPriceResponse implements Serializable {

	public int code;
	public String info;
	public int seller;
	public Price price;

}
