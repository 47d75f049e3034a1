/*
 * Declares no fields. Instances carry only the base defaults: oid 1 and login_type null.
 */
package com.zh.sdx.net.bean.requst;

public class RechargeReferenceRequest extends BaseRequest {
}
