/*
 * Shows a WebView either for a plain URL passed under TAG_URL or for a payment page built from an
 * EpayInfoResponse extra, and cancels and closes at once when neither is given. WebViewClientClass
 * shows a loading dialog when a payment-related page starts and closes it whenever any page
 * finishes. On a payment page, reaching failUrl or successUrl ends the activity, and isSuccess,
 * shared with finish(), decides whether the caller gets RESULT_CANCELED. onActivityResult hands
 * file chooser results back to the page through the pending callbacks held by
 * UploadFileWebChromeClient.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.bean.response.userInfo.EpayInfoResponse;
import com.zh.sdx.uiPlugin.ImageUtils;
import com.zh.sdx.uiPlugin.SPHelper;
import com.zh.sdx.uiPlugin.UploadFileWebChromeClient;

import java.net.URLEncoder;

public class WebViewPayActivity extends AppCompatActivity {

    /**
     * Intent extra key for a direct URL; when it is present and non-empty it is loaded instead of
     * any payment info.
     */
    public static final String TAG_URL = "TAG_URL";
    private WebView mWebView;
    /**
     * Set to this in onCreate and cleared again in finish().
     */
    public WebViewPayActivity webViewActivity;
    public UploadFileWebChromeClient uploadFileWebChromeClient;
    private TextView fre_area;
    private EpayInfoResponse epayInfoResponse;
    /**
     * Becomes true only when a finished page matches successUrl; finish() reads it to decide
     * whether to set RESULT_CANCELED.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_pay);

        // Runs first because both branches below overwrite the title that initView assigns to
        // fre_area.
        initView();

        webViewActivity = this;

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up an https page here cannot load http subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClientClass());
        // Kept in a field because onActivityResult has to answer the callbacks this client keeps
        // pending.
        uploadFileWebChromeClient = new UploadFileWebChromeClient(this);
        mWebView.setWebChromeClient(uploadFileWebChromeClient);

        // A non-empty TAG_URL wins: the page loads under the back-office label and the return
        // skips the payment branch.
        try {
            String url = getIntent().getStringExtra(TAG_URL);
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);

                fre_area.setText(R.string.label_houtai);

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing extra gives null and falls through to the cancel path; a failed cast is
            // swallowed by the empty catch and ends there too.
            epayInfoResponse = (EpayInfoResponse) getIntent().getSerializableExtra(BorrowTipActivity.TAG_EPAY_INFO);

            if (epayInfoResponse != null) {
                fre_area.setText(R.string.is_processing);

                // Each token is URL-encoded so characters such as '&' or '=' inside it cannot
                // split the query string.
                String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_EPAY_WEB) + "?sessionid=" + URLEncoder.encode(epayInfoResponse.sessionid) + "&paymentTokenid=" + URLEncoder.encode(epayInfoResponse.paymentTokenid);
                Log.d("TAG_LOG", "epayInfoResponse url=" + url);
                mWebView.loadUrl(url);

                try {
                    // The dialog stays up until onPageFinished closes it.
                    DialogUtil.showDialog(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            } else {
                Log.d("TAG_LOG", "epayInfoResponse null");
            }
        } catch (Exception e) {
        }

        Log.d("TAG_LOG", "unknown url");

        // Reached only when neither extra produced a page to load.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initView() {
        // Needs a theme with a support action bar, since the result of getSupportActionBar() is
        // used without a check.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        fre_area = (TextView) findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.choose_payment_card));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Two callbacks may be pending: uploadMsg takes a single Uri and uploadMsgOver5 takes a
        // Uri array. Each is set to null after it is answered, so a later result cannot answer it
        // a second time.
        if (requestCode == UploadFileWebChromeClient.REQUEST_FILE_CHOOSER) { // 文件选择的请求码
            if(uploadFileWebChromeClient.uploadMsg != null) {
                Uri uri = null;
                if (intent !=null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                // With no Uri from the result (cancelled or no data), the image path stored under
                // "cameraImgPath" is tried instead. An empty path answers the page with null.
                if (uri == null) {
                    String picPath = (String) SPHelper.getParam(this,
                            "cameraImgPath", "");
                    if (TextUtils.isEmpty(picPath)) {
                        Log.e("TAG_LOG", "result1:" + uri);
                        uploadFileWebChromeClient.uploadMsg.onReceiveValue(null);
                        uploadFileWebChromeClient.uploadMsg = null;
                        return;
                    } else {
                        Uri mOutPutFileUri = ImageUtils.createImagePathUri(this,
                                picPath);
                        if (mOutPutFileUri != null) {
                            Log.e("TAG_LOG", "result2:" + mOutPutFileUri);
                            uploadFileWebChromeClient.uploadMsg.onReceiveValue(mOutPutFileUri);
                            uploadFileWebChromeClient.uploadMsg = null;
                        }
                        return;
                    }

                }
                if (uri != null) {
                    Log.e("TAG_LOG", "result3:" + uri);
                    uploadFileWebChromeClient.uploadMsg.onReceiveValue(uri);
                    uploadFileWebChromeClient.uploadMsg = null;
                }
            }
            // Same steps as above for the array callback, with each Uri wrapped in a one-element
            // array.
            if(uploadFileWebChromeClient.uploadMsgOver5 != null) {
                Uri uri = null;
                if (intent !=null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                if (uri == null) {
                    String picPath = (String) SPHelper.getParam(this,
                            "cameraImgPath", "");
                    if (TextUtils.isEmpty(picPath)) {
                        Log.e("TAG_LOG", "result4:" + uri);
                        uploadFileWebChromeClient.uploadMsgOver5
                                .onReceiveValue(null);
                        uploadFileWebChromeClient.uploadMsgOver5 = null;
                        return;
                    } else {
                        Uri mOutPutFileUri = ImageUtils.createImagePathUri(this,
                                picPath);
                        if (mOutPutFileUri != null) {
                            Log.e("TAG_LOG", "result5:" + mOutPutFileUri);
                            uploadFileWebChromeClient.uploadMsgOver5
                                    .onReceiveValue(new Uri[] { mOutPutFileUri });
                            uploadFileWebChromeClient.uploadMsgOver5 = null;
                        }
                        return;
                    }
                }
                if (uri !=null) {
                    Log.e("TAG_LOG", "result6:" + uri);
                    uploadFileWebChromeClient.uploadMsgOver5
                            .onReceiveValue(new Uri[] { uri });
                    uploadFileWebChromeClient.uploadMsgOver5 = null;
                }
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true displays the menu without adding any items.
        return true;
    }

    @Override
    public void finish() {
        // Also reached from the page client on fail or success and from the back arrow.
        super.finish();

        try {
            mWebView.stopLoading();
        } catch (Exception e) {
        }

        webViewActivity = null;

        Log.d("TAG_LOG", "isSuccess =" + isSuccess);

        // The success path has already set RESULT_FIRST_USER, so only other exits are marked
        // cancelled.
        if (!isSuccess) {
            setResult(RESULT_CANCELED);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // Only the arrow_finish view is handled; any other id does nothing.
        if (id == R.id.arrow_finish) {
            finish();
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d("TAG_LOG", "onPageStarted =" + url);

            // For TAG_URL pages epayInfoResponse is null, so only the API_EPAY_WEB path and the
            // bank host string can trigger the dialog.
            if ((epayInfoResponse != null && (url.contains(epayInfoResponse.failUrl) || url.contains(epayInfoResponse.successUrl))) || url.contains(ApiUrlUtIL.API_EPAY_WEB) || url.contains("acledabank.com") ) {
                try {
                    DialogUtil.showDialog(WebViewPayActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closed on every finished page, including intermediate redirects, and shown again by
            // onPageStarted when the next matching page starts.
            DialogUtil.closeDialog();
            Log.d("TAG_LOG", "onPageFinished =" + url);

            // pages opened via TAG_URL carry no payment info
            if (epayInfoResponse == null) {
                return;
            }

            // failUrl is tested first, so a URL containing both fail and success markers counts as
            // a failure.
            if (url.indexOf(epayInfoResponse.failUrl) >= 0) {
                isSuccess = false;
                finish();
            } else if (url.indexOf(epayInfoResponse.successUrl) >= 0) {
                // RESULT_FIRST_USER tells the caller the payment succeeded. It is not RESULT_OK,
                // so callers must test for RESULT_FIRST_USER.
                setResult(RESULT_FIRST_USER, null);
                isSuccess = true;
                finish();
            }
        }
    }
}
