/*
 * Holds the ePay pay-mode code, a mutable static distinct from Wing Pay's 19.
 */
package com.zh.sdx.pay.ePay;

public class EPayUtil {

    public static int PAY_MODE_E_PAY = 21;

}
