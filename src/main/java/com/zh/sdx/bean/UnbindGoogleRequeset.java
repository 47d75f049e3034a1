/*
 * Request body built from the stored token, with google_id written into a field inherited from
 * BaseRequest rather than declared here.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class UnbindGoogleRequeset extends BaseRequest {

    public UnbindGoogleRequeset(String google_id) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.google_id=google_id;
    }
}
