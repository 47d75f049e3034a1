/*
 * Seller details with latitude and longitude as strings and shopstart and shopend as ints, the
 * reverse of GetSellerResponse, plus a picture field.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class GetSellerInfoResponse implements Serializable {

	public int id;
	public String name;
	public String addr;
	public String latitude;
	public String longitude;
	public int shopstart;
	public int shopend;
	public String phone;
	public String averageprice;
	public String area;
	public String picture;
}
