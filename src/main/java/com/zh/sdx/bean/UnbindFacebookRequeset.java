/*
 * Request body built from the stored token, with facebook_id written into a field inherited from
 * BaseRequest rather than declared here.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class UnbindFacebookRequeset extends BaseRequest {

    public UnbindFacebookRequeset(String facebook_id) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.facebook_id=facebook_id;
    }
}
