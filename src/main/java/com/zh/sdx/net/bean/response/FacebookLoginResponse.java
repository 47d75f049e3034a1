/*
 * Holds a profile's id, email and names, plus a picture nested two levels deep as picture.data
 * with url, height and width.
 */
package com.zh.sdx.net.bean.response;

public class FacebookLoginResponse {

	public String id;
	public String email;
	public String name;
	public String last_name;
	public String first_name;
	public Picture picture;

	public class Picture {
		public Data data;

		public class Data {
			public int height;
			public String url;
			public int width;
		}
	}
}
