package com.zh.sdx.util;

import java.util.regex.Pattern;

public class StringUtil {

    // A phone number as typed without its country prefix: digits only.
    private static final Pattern PHONE = Pattern.compile("^[0-9]{6,15}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
