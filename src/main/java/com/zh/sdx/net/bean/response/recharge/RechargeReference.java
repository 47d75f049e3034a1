/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zh.sdx.net.bean.response.recharge;

public class RechargeReference {
}
