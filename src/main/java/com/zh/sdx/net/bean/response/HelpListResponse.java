/*
 * A servicephone string plus the list of HelpItem question-and-answer entries.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.helpList.HelpItem;

import java.util.List;

public class HelpListResponse {

	public String servicephone;
	public List<HelpItem> help;
}
