/*
 * A plain Dialog subclass; the second constructor passes a theme resource through.
 */
package com.zh.sdx.util;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
