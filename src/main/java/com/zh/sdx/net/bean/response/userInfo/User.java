/*
 * Serializable user profile with identity, account, location and ali_-prefixed fields, mostly
 * strings, with ids, flags and timestamps as numbers.
 */
package com.zh.sdx.net.bean.response.userInfo;

import java.io.Serializable;

public class User implements Serializable {

	public String idcardno;
	public String name;
	/**
	 * deposit and balance are strings here, so parse them before comparing or adding amounts.
	 */
	public String deposit;
	public String balance;
	public String realname;
	public String picture;
	public int id;
	public int oid;
	public String mobile;
	public String password;
	public String salt;
	public String openid;
	public int is_delete;
	public long create_time;
	public long update_time;
	public int certification;
	public int user_type;
	public int houtai;
	public String houtai_url;
	public String gender;
	public String country;
	public String province;
	public String city;
	public String union_id;
	public String encrypted_data;
	public String iv;
	public String session_key;
	public String ali_user_id;
	public String ali_user_type;
	public String ali_user_status;
	public String ali_is_certified;
	public String ali_is_student_certified;
	public String ali_nick_name;
	public String ali_gender;
	public String ali_avatar;
	public String ali_province;
	public String ali_city;

}
