/*
 * Request body whose token is read from stored preferences at construction, while password starts
 * null and must be assigned afterwards.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class PwdSetRequest extends BaseRequest {
    public String password;

    public PwdSetRequest() {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
    }
}
