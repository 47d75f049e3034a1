/*
 * Request body pairing a caller-supplied session token with the device push token to register.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;

public class PushRequest extends BaseRequest {
    public String deviceToken;

    public PushRequest(String token,String deviceToken) {
        super(token);
        this.deviceToken = deviceToken;
    }
}
