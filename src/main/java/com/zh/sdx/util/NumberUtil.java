/*
 * Formats amounts, distances, durations and timestamps for display. Integer amounts are hundredths
 * scaled by 100, and distances are meters from the great-circle helper algorithm. String.format
 * uses the default locale, so the decimal separator depends on the device.
 */
package com.zh.sdx.util;

import android.content.Context;
import android.os.Build;

import com.zh.sdx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumberUtil {


    /**
     * For example, 1234 gives "12.34"; formatJiao gives "12.3" and formatYuan gives "12".
     */
    public static String formatMoney(int money){
        return String.format("%.2f",money/100.0f);
    }


    public static String formatJiao(int money){
        return String.format("%.1f",money/100.0f);
    }


    public static String formatDistance(double distance){
        return String.format("%.2f",distance/1000.0);
    }

    /**
     * Expects HHmm digits. Shorter input is zero-padded first, so "930" becomes "0930" and then
     * "09:30", and it must be numeric or parseInt throws.
     */
    public static String formatTime(String time){
        if( time.length()<4 ){
            time=String.format("%04d",Integer.parseInt(time));
        }
        StringBuilder sb=new StringBuilder(time);
        sb.insert(2,":");
        return sb.toString();
    }

    public static String formatYuan(int money){
        return String.format("%.0f",money/100.0f);
    }


    /**
     * 返回单位是米
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @return
     */
    public static double algorithm(double lng1, double lat1, double lng2, double lat2){
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // is the central angle, which is then scaled by the 6378137 m radius.
        double radLng1=rad(lng1);
        double radLat1=rad(lat1);
        double radLng2=rad(lng2);
        double radLat2=rad(lat2);
        double a=radLat1-radLat2;//纬度之差
        double b=radLng1-radLng2;//经度之差
        double s=2*Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)
                *Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));//计算两点距离的公式
        s=s*6378137.0;//弧长乘地球半经（半径为米）
        // Keeps four decimal places of a meter.
        s=Math.round(s*10000);//精确距离的数值
        return s/10000.0;
    }


    private static double rad(double d){
        return d*Math.PI/180.0;
    }

    /**
     * 距离不小于1610米时按英里显示，否则按英尺显示
     * @param context
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @return
     */
    public static String checkDistance(Context context,double lng1,double lat1,double lng2,double lat2){

        // dis is in meters. From 1610 m up it is divided by 1.609344 and then by 1000 inside
        // formatDistance, so 3218.688 m gives "2.00". Below 1610 m it becomes whole feet by
        // truncation, so 100 m gives 328.
        double dis= algorithm(lng1,lat1,lng2,lat2);
        boolean isUsaLanguage = false;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        try {
            isUsaLanguage  = locale.getLanguage().toLowerCase().contains("en");
        }catch (Exception e){

        }
        if( dis>=1610 ){
            //英里
            double d =dis/1.609344;
            return NumberUtil.formatDistance(d)+context.getResources().getString(R.string.tag_distance_kilo_meter);
        } else {
            //显示成英尺
            int ft = (int)(dis* 3.2808399);
            return ft+context.getResources().getString(R.string.tag_distance_meter);
        }

    }

    /**
     * Uses repeated division and remainder, so 90061 gives 1 day and then "01:01:01". The plural
     * label appears only when days is greater than 1.
     */
    public static  String secondToTime(Context context,long second) {
        long days = second / 86400;            //转换天数
        second = second % 86400;            //剩余秒数
        long hours = second / 3600;            //转换小时
        second = second % 3600;                //剩余秒数
        long minutes = second / 60;            //转换分钟
        second = second % 60;                //剩余秒数
        if (days > 0) {
            return days + " "+context.getResources().getString(days>1?R.string.tag_days:R.string.tag_day)+"  " + getDoubleLength(hours) + ":"
                    + getDoubleLength(minutes) + ":" + getDoubleLength(second);
        } else {
            return  getDoubleLength(hours) + ":"
                    + getDoubleLength(minutes) + ":" + getDoubleLength(second);
        }
    }


    public static String stampToDate(long time){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Treats time as Unix seconds and formats it in the default time zone.
        Date date = new Date(time*1000L);
        res = simpleDateFormat.format(date);
        return res;
    }


    public static String getDoubleLength(long second){
        String str=String.valueOf(second);
        if( str.length()<2 ){
            return "0"+str;
        }
        return str;
    }
}
