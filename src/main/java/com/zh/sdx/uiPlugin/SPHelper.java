/*
 * Picks the typed getter on the "share_data" preferences file by testing the default's class.
 */
package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a saved value of the default value's type.
 */
public class SPHelper {
    private static final String FILE_NAME = "share_data";

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Any other default, including null, is read as a String. A default of another type fails
        // at this cast, as does a stored value whose type differs from the default's.
        return sp.getString(key, (String) defaultObject);
    }
}
