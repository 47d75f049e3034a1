/*
 * Status, message, a merchant_reference string and a Data object whose Amt, MID, Moid, EncryptData
 * and other values are all strings.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class ReferenceResponse {

	public int code;
	public String info;
	public String merchant_reference;
	public Data data;

	public class Data implements Serializable{

		public String Amt;
		public String MID;
		public String Moid;
		public String EncryptData;
		public String PayMethod;
		public String ReturnURL;
		public String ediDate;
		public String AcsNoIframe;
		public String GoodsName;
	}
}
