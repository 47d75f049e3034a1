/*
 * One help entry: question and answer text, ids, an is_delete value and create_time.
 */
package com.zh.sdx.net.bean.response.helpList;

public class HelpItem {

	public int id;
	public int oid;
	public String question;
	public String answer;
	public int is_delete;
	public int create_user;
	public long create_time;
}
