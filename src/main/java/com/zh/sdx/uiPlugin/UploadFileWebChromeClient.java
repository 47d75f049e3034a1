package com.zh.sdx.uiPlugin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Keeps a page's pending file-choice callbacks until the chosen file comes back.
 */
public class UploadFileWebChromeClient extends WebChromeClient {
    public ValueCallback<Uri> uploadMsg;
    public ValueCallback<Uri[]> uploadMsgOver5;
}
