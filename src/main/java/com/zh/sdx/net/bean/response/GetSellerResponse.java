/*
 * Seller details with latitude and longitude as doubles and shopstart and shopend as strings, and
 * no picture field, unlike GetSellerInfoResponse.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class GetSellerResponse implements Serializable {

	public int id;
	public String name;
	public String addr;
	public double latitude;
	public double longitude;
	public String shopstart;
	public String shopend;
	public String phone;
	public String averageprice;
	public String area;

}
