/*
 * Reply status: code marks success, and info carries the failure text.
 */
package com.zh.sdx.pay.bean;

public class BaseResponse {

    public int code;
    public String info;

}
