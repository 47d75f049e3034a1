/*
 * Reports the user as logged in whenever the stored token under TAG_TOKEN is neither null nor
 * empty.
 */
package com.zh.sdx.apiUtil;

import android.text.TextUtils;

import com.zh.sdx.util.SharePreferencesUtil;

public class LoginUtil {
    public static boolean isLogined() {
        return !TextUtils.isEmpty(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
    }
}
