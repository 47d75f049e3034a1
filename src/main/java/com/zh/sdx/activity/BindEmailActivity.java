/*
 * Links an email address to the signed-in account, or unlinks the current one, depending on the
 * int extra passed through start. The user requests a code by email, which starts a 60-second
 * countdown on the send button. The countdown runs as a chain of one-second handler messages.
 * Submitting posts the email and code to the binding endpoint when type is 1, and to the unbind
 * endpoint otherwise. On success the app-wide userInfo email is updated or cleared and the screen
 * closes. Pending countdown ticks are removed in onDestroy.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UnbindEmailRequeset;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.EmailCodeRequest;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class BindEmailActivity extends AppCompatActivity {
    private static final String LOG_TAG = "TAG_LOG";

    private int type = 0; // 0 unLinkEmail. 1: linkEamil.

    private static final String EXTRA_TYPE = "extra_type";
    /**
     * The what value that marks a countdown tick for the handler.
     */
    private static final int MSG_SMS_TIMER =100;
    /**
     * Localized "seconds" suffix, loaded in onCreate and appended to the countdown number.
     */
    private String secondsStr;
    /**
     * Seconds left on the countdown. At 0 or below the button is usable again.
     */
    private int smsSeconds = 0;
    private final int smsWait=60;
    private Button btn_getsms;
    private Button btn_binding;
    EditText mEmail;
    EditText mCode;

    /**
     * onCreate reads the extras without a null check, so any launch that skips this helper must
     * still include EXTRA_TYPE.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, BindEmailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        ActionBar actbar = getSupportActionBar();
        if (null != actbar) {
            actbar.setDisplayShowCustomEnabled(true);
            actbar.setCustomView(R.layout.actionbar_base);
        }
        // If the extras exist but the key is missing, getInt returns 0 and the screen opens in
        // unlink mode.
        type = getIntent().getExtras().getInt(EXTRA_TYPE);
        mEmail =findViewById(R.id.edit_email);
        mCode = findViewById(R.id.edt_sms_register);
        btn_getsms = (Button) findViewById(R.id.btn_get_sms);
        btn_binding = findViewById(R.id.btn_binding);
        if (1 == type) {
            ((TextView)findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_account_binding));
        } else {
            ((TextView)findViewById(R.id.fre_area)).setText("Unlink Account");
            // In unlink mode the current account email is shown and locked. This needs userInfo
            // and its user to be present.
            mEmail.setText(MyApplication.myApplication.userInfo.getUser().getEmail());
            mEmail.setEnabled(false);
        }
        secondsStr = getResources().getString(R.string.tag_second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the server's errmsg whatever the code is. Any exception is printed instead of thrown.
     */
    private void handleSmsInfo(SmsCodeResponse response) {
        try {
            boolean isCodeOk = ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code);
            Toast.makeText(BindEmailActivity.this, response.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onClick(View v){
        switch (v.getId()) {
            case R.id.arrow_finish:
                this.finish();
                break;
            case R.id.btn_get_sms:
                Log.e(LOG_TAG, "Click====================");
                // The countdown starts before the request is sent, so the button stays locked for
                // the full 60 seconds whether the request succeeds or fails.
                smsSeconds = smsWait;
                btn_getsms.setText(smsSeconds + " " + secondsStr);
                btn_getsms.setClickable(false);
                Log.d(LOG_TAG, "API_GET_SMS start");
                // The email is sent exactly as typed. Only the binding branch below checks it for
                // emptiness.
                String register = mEmail.getText().toString();
                EmailCodeRequest request = new EmailCodeRequest(register);
                // The first tick fires one second from now.
                handlerSchedule();
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_EMAIL_CODE), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d(LOG_TAG, "API_GET_SMS e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(SmsCodeResponse response) {
                        Log.d(LOG_TAG, "API_GET_SMS response");

                        if (response != null) {
                            Log.d(LOG_TAG, "API_GET_SMS response ==" + new Gson().toJson(response));
                            handleSmsInfo(response);
                        }
                    }
                });
                break;
            case R.id.btn_binding:
                // Only the binding branch checks the stored token, the email and the code before
                // it posts.
                if (1 == type) {
                    String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

                    if (TextUtils.isEmpty(token)) {
                        Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mEmail.getText().toString().isEmpty()) {
                        Toast.makeText(BindEmailActivity.this, R.string.lable_input_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mCode.getText().toString().isEmpty()) {
                        Toast.makeText(BindEmailActivity.this, R.string.lable_input_sms_code, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The body comes back as a raw String and is parsed into BaseResponse in
                    // onResponse.
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d(LOG_TAG, "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());

                            try {
                                Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onResponse(String r) {
                            Log.d(LOG_TAG, "API_GET_BALANCE_AND_DEPOSIT response");
                            BaseResponse response = new Gson().fromJson(r, BaseResponse.class);
                            // finish only schedules the close, so the email update on the next
                            // line still runs.
                            if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                BindEmailActivity.this.finish();
                                MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                            } else if (response.code == 2) {
                                MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                                PwdSetActivity.start(BindEmailActivity.this);
                                BindEmailActivity.this.finish();
                            }
                            // The server's info text is shown for every code, including ones that
                            // neither finish the screen nor save anything.
                            Toast.makeText(BindEmailActivity.this, response.info, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d(LOG_TAG, "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());

                            try {
                                Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onResponse(String r) {
                            Log.d(LOG_TAG, "API_GET_BALANCE_AND_DEPOSIT response");
                            BaseResponse response = new Gson().fromJson(r, BaseResponse.class);
                            // A successful unbind clears the stored email to an empty string.
                            if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                MyApplication.myApplication.userInfo.getUser().setEmail("");
                                BindEmailActivity.this.finish();
                            }
                            Toast.makeText(BindEmailActivity.this, response.info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs on the main looper, so ticks can update the button directly. Example: a click sets 60,
     * and the first tick brings it to 59 and schedules the next. The 60th tick reaches 0, makes
     * the button clickable again and restores its label.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case (MSG_SMS_TIMER): {
                    smsSeconds --;
                    if (smsSeconds <= 0) {
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                    } else {
                        btn_getsms.setText(smsSeconds + " " + secondsStr);
                        handlerSchedule();
                    }
                }
            }
        }
    };
    /**
     * Each call queues exactly one tick one second ahead. The handler calls it again until the
     * count runs out.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disables the button again on every tick so it stays locked while the countdown
                // runs.
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }
}
