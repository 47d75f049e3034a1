package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ImageUtils {

    /**
     * The Uri of a saved picture, or null when there is no file at that path.
     */
    public static Uri createImagePathUri(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }
}
