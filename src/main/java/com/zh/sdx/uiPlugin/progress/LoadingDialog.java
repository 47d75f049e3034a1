/*
 * Builds the dialog once in the constructor, as a spinner and a text line in a padded row. The
 * setters change that same dialog and return this, so calls can be chained before show, and close
 * dismisses it.
 */
package com.zh.sdx.uiPlugin.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog with a line of text. With intercept-back set, Back does not close it.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        text = new TextView(context);
        text.setPadding(24, 0, 0, 0);
        layout.addView(new ProgressBar(context));
        layout.addView(text);
        dialog.setContentView(layout);
        // Touches outside the dialog never close it; Back does unless setInterceptBack(true) is
        // called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setInterceptBack(boolean interceptBack) {
        // Intercepting Back means the dialog is not cancelable, so it stays open until close is
        // called.
        dialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String loadingText) {
        text.setText(loadingText);
        return this;
    }

    /** One style is offered: the spinning bar. */
    public LoadingDialog setLoadStyle(int style) {
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
