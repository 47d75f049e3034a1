package com.zh.sdx.uiPlugin;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Keeps a page's pending file-choice callbacks until the chosen file comes back: the chooser is
 * started for result 21539, which the activity's onActivityResult answers.
 */
public class UploadFileWebChromeClient extends WebChromeClient {
    private final Activity activity;
    public ValueCallback<Uri> uploadMsg;
    public ValueCallback<Uri[]> uploadMsgOver5;

    public UploadFileWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMsgOver5 = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), 21539);
        return true;
    }
}
