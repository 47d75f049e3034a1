/*
 * Static string and boolean accessors over the app's default SharedPreferences, keyed by the TAG_
 * constants. The preferences object and a single Editor are created lazily from
 * MyApplication.myApplication and cached in static fields, so that field must be set before the
 * first call. Every write is committed synchronously.
 */
package com.zh.sdx.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zh.sdx.activity.MyApplication;

public class SharePreferencesUtil {
    public static String TAG_TOKEN="TAG_TOKEN";
    public static String TAG_CARD="TAG_CARD";
    public static String TAG_BIND_PHONE="TAG_BIND_PHONE";
    public static String TAG_PHONE="TAG_PHONE";
    public static String TAG_LOGO="TAG_LOGO";
    public static String TAG_INTRODUCE="TAG_INTRODUCE";
    public static String TAG_NAME="TAG_NAME";
    public static String TAG_PICTURE="TAG_PICTURE";
    public static String TAG_FB="TAG_FB_";
    public static String TAG_GOOGLE="TAG_GOOGLE_";
    public static String TAG_RECHARGE="TAG_RECHARGE";
    public static String TAG_CURRENCY="TAG_CURRENCY";
    public static String TAG_POLICY="TAG_PRAVICY_POLICY";
    public static String TAG_AGREE_ITEM="TAG_AGREE_ITEM";






    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    public static String getStringData(String key) {
        return getSharedPrefrences().getString(key,"");
    }

    public static boolean getBolleanData(String key) {
        return getSharedPrefrences().getBoolean(key,false);
    }

    /**
     * Empty or null values remove the key, so getStringData returns the same "" default either
     * way.
     */
    public static void saveStringData(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            getEditor().putString(key, value).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }

    /**
     * Only true is stored; false removes the key, and the key then reads back as false through the
     * default.
     */
    public static void saveBolleanData(String key, boolean value) {
        if (value) {
            getEditor().putBoolean(key, value).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }

    private static SharedPreferences getSharedPrefrences() {
        if (null != sharedPreferences) {
            return sharedPreferences;
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.myApplication);
        return sharedPreferences;
    }

    /**
     * The cached Editor is shared by every write; each put or remove is followed at once by its
     * own commit.
     */
    private static SharedPreferences.Editor getEditor() {
        if (null != editor) {
            return editor;
        }
        getSharedPrefrences();
        editor = sharedPreferences.edit();
        return editor;
    }
}
