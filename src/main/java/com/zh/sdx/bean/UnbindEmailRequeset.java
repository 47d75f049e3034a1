/*
 * Request body built from the stored token, with the email written into a field inherited from
 * BaseRequest and the code held here.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class UnbindEmailRequeset extends BaseRequest {
    public String code;

    public UnbindEmailRequeset(String email, String code) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.email = email;
        this.code = code;
    }
}
