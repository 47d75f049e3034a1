/*
 * Stores the user's chosen language in the private preferences file sp_lng_name under
 * user_lng_value, and reads the device locale. The getters return an empty string until
 * setUserLanguage has stored a value.
 */
package com.zh.sdx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.zh.sdx.activity.MyApplication;

import java.util.Locale;

public class LanguageConfig {

    public static void updateSystemLanguage(Context context) {
    }

    public static String getUserLanguage(Context context) {

        SharedPreferences packSP = context.getSharedPreferences(
                "sp_lng_name", Context.MODE_PRIVATE);
        return packSP.getString("user_lng_value", "");
    }

    /**
     * Uses the static MyApplication.myApplication in place of a context, so it works only after
     * that field is set.
     */
    public static String getUserLanguage() {

        SharedPreferences packSP = MyApplication.myApplication.getSharedPreferences(
                "sp_lng_name", Context.MODE_PRIVATE);
        return packSP.getString("user_lng_value", "");
    }

    public static void setUserLanguage(Context context,String lang) {
        SharedPreferences packSP = context.getSharedPreferences(
                "sp_lng_name", Context.MODE_PRIVATE);
        packSP.edit().putString("user_lng_value",lang).apply();
    }

    /**
     * Reads Resources.getSystem(), so it returns the device locale even if the app's own
     * configuration differs; on API 24 and later it takes the first locale in the list.
     */
    public static Locale getDefaultLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }

}
