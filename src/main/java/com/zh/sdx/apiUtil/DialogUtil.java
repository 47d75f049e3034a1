/*
 * Keeps one loading dialog for the whole app in a static field. Each show closes the current
 * dialog and replaces it, and closeDialog closes whichever one is current. The two show methods
 * differ only in the setInterceptBack flag.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;

import com.zh.sdx.R;
import com.zh.sdx.uiPlugin.progress.LoadingDialog;

public class DialogUtil {


    /**
     * Null until the first show. closeDialog swallows the resulting exception, so calling it
     * before any show does nothing.
     */
    private static LoadingDialog ld;

    /**
     * 等待对话框
     *
     * @param context
     */
    public static void showDialog(Context context) {
        closeDialog();

        ld = new LoadingDialog(context);
        ld.setInterceptBack(false)
        .setLoadingText(context.getString(R.string.wait))
        .setLoadStyle(1)
                .show();
    }

    public static void showDialogNotCancel(Context context) {
        closeDialog();

        ld = new LoadingDialog(context);
        ld.setInterceptBack(true)
                .setLoadingText(context.getString(R.string.wait))
                .setLoadStyle(1)
                .show();
    }

    /**
     * ld still refers to the closed dialog, so repeated calls close that same dialog again.
     */
    public static void closeDialog() {
        try {
            ld.close();
        } catch (Exception e) {
        }


    }
}
