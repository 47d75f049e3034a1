/*
 * Rewrites a numeric string with two decimals, so "12.5" becomes "12.50". Parsing and output
 * follow the default locale, and input that cannot be parsed is returned unchanged.
 */
package com.zh.sdx.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MoneyUtil {

    public static  String formatMoney(String money){
        try{
            double  d= NumberFormat.getInstance().parse(money).doubleValue();
            DecimalFormat df=new DecimalFormat("##0.00");
            return df.format(d);
        } catch (Exception e){
            return  money;
        }
    }
}
