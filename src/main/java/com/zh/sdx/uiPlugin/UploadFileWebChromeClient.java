package com.zh.sdx.uiPlugin;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Keeps a page's pending file-choice callbacks until the chosen file comes back: the chooser is
 * started for result REQUEST_FILE_CHOOSER, which the activity's onActivityResult answers.
 */
public class UploadFileWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 21539;
    private final Activity activity;
    public ValueCallback<Uri> uploadMsg;
    public ValueCallback<Uri[]> uploadMsgOver5;

    public UploadFileWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMsgOver5 = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
        return true;
    }
}
