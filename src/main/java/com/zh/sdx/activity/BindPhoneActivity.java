/*
 * Runs a screen where a logged-in user links a phone number to the account, or unlinks it, using
 * an SMS code. The caller picks the mode through start. initView fills the views, sets a default
 * country code and builds a main-looper Handler that runs a once-a-second countdown on the SMS
 * button. onClick routes taps: the SMS button checks the number, requests a code and starts the
 * countdown, and the bind button checks the number and code before posting to the binding or
 * unbind endpoint with the saved token. The fields userphone, edt_code and countryCode are filled
 * by the click handlers and read when each request is built.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.PhoneBindRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

public class BindPhoneActivity extends AppCompatActivity {

    /**
     * Intent extra key holding TYPE_BIND or TYPE_UNBIND; start always sets it and initView reads
     * it.
     */
    private static final String EXTRA_TYPE = "extra_type";
    public static final int TYPE_BIND = 1;
    public static final int TYPE_UNBIND = 2;
    //短信
    private Button btn_getsms;
    private static final int MSG_SMS_TIMER = 100;
    /**
     * Seconds left in the countdown; at zero or below, the tick handler gives the SMS button back.
     */
    private int smsSeconds = 0;
    /**
     * Countdown length: the button reads 60, then 59 and so on down to 1, one step per second,
     * before its normal label returns.
     */
    private final int smsWait = 60;
    private Handler handler;
    private String secondsStr;
    private ImageView img_country;
    private TextView tv_country;
    private EditText edt_phonenum;
    /**
     * Stays TYPE_BIND when the activity is launched without extras.
     */
    private int activityType = TYPE_BIND;
    private EditText edt_sms_register;
    private String edt_code;
    private String userphone;
    /**
     * Stays null if no default country is found and the user never opens the picker, and is then
     * sent as-is in both requests.
     */
    private String countryCode;
    private Button btn_binding;

    /**
     * Launches the screen in the given mode; type should be TYPE_BIND or TYPE_UNBIND.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, BindPhoneActivity.class);
        starter.putExtra(EXTRA_TYPE, type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /************
     *
     *  UI
     */

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        // fre_area comes from the custom action bar layout set just above, so it can only be
        // looked up after setCustomView.
        TextView title = (TextView) findViewById(R.id.fre_area);
        title.setText(getResources().getText(R.string.lable_name_account_binding));

        img_country = (ImageView) findViewById(R.id.img_country);
        tv_country = (TextView) findViewById(R.id.tv_country);
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_sms_register = findViewById(R.id.edt_sms_register);
        btn_getsms = (Button) findViewById(R.id.btn_getsms);
        btn_binding = (Button) findViewById(R.id.btn_binding);

        secondsStr = getResources().getString(R.string.tag_second);
        //国家选取默认值
        Country country = Country.getDefaultCountry(this);
        // With no default country, the flag and code label keep their layout defaults.
        if (country != null) {
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }

            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }

        edt_phonenum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the number cuts any running countdown short: at 45 seconds left, typing
                // sets 0, the next tick drops it to -1, and the button is restored with no further
                // ticks.
                smsSeconds = 0;
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activityType = bundle.getInt(EXTRA_TYPE);
            // Unbind mode shows the currently linked number and locks the field, so the code is
            // checked against that number.
            if (activityType == TYPE_UNBIND) {
                title.setText(R.string.unlink_account);

                if (!MyApplication.myApplication.userInfo.getUser().getMobile().isEmpty()) {
                    edt_phonenum.setText(MyApplication.myApplication.userInfo.getUser().getMobile());
                    edt_phonenum.setEnabled(false);
                }
            }
        }

        // Bound to the main looper, so the button text changes in handleMessage happen on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_SMS_TIMER) {

                    // Each message takes one second off; the label and lock are updated from the
                    // new value.
                    smsSeconds--;
                    if (smsSeconds <= 0) {
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                    } else {
                        btn_getsms.setText(smsSeconds + " " + secondsStr);
                        // A next tick is queued only while seconds remain, so the chain ends by
                        // itself once the count reaches zero.
                        handlerSchedule();
                    }

                }
            }
        };
    }

    /***********
     *
     * UI事件
     */

    public void onClick(View view) {
        // Taps are routed by view id; ll_out only hides the keyboard.
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.btn_getsms:
                onGetSmsCode();
                break;
            case R.id.btn_binding:
                onBind();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
        }
    }


    private void chooseCountry() {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {

            @Override
            public void onPick(Country country) {
                // A country with no flag clears the image, so the flag of an earlier pick does not
                // stay next to the new code.
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    img_country.setImageDrawable(null);
                }

                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Reads both inputs into fields that submitBind or submitUnbind will send.
     */
    private void onBind() {
        edt_code = edt_sms_register.getText().toString().trim();
        userphone = edt_phonenum.getText().toString().trim();
        if (TextUtils.isEmpty(edt_code) || !StringUtil.isPhone(userphone)) {
            // The phone check comes first, so when both inputs are bad only the phone toast is
            // shown.
            if (!StringUtil.isPhone(userphone)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edt_code)) {
                Toast.makeText(this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
            }

        } else {
            if (activityType == TYPE_BIND) {
                submitBind();
            } else {
                submitUnbind();
            }
        }
        // The keyboard is hidden whether or not the input passed.
        closeInputMethod();
    }

    /**
     * Sends the same body as binding, but to the unbind endpoint; without a saved token it stops
     * before any network call.
     */
    private void submitUnbind() {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneBindRequest request = new PhoneBindRequest(token, userphone, edt_code, countryCode);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                // A failure to show this toast is caught and ignored, so the error callback cannot
                // throw.
                try {
                    Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                // On success the shared user's mobile is cleared and the screen closes; on any
                // other code it stays open.
                if (baseResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    MyApplication.myApplication.userInfo.getUser().setMobile("");
                    BindPhoneActivity.this.finish();
                }
                // The server's info text is shown for every parsed response, success or not.
                Toast.makeText(BindPhoneActivity.this, baseResponse.info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**********
     *
     * API
     */

    private void submitBind() {
        Log.d("TAG_LOG", "submitBind start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a saved token it shows a not-logged-in toast and sends nothing.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneBindRequest request = new PhoneBindRequest(token, userphone, edt_code, countryCode);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                try {
                    Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                // Success stores the new number on the shared user object, so other screens
                // reading it see the link right away.
                if (baseResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    MyApplication.myApplication.userInfo.getUser().setMobile(userphone);
                    BindPhoneActivity.this.finish();
                } else if (baseResponse.code == 2) {
                    MyApplication.myApplication.userInfo.getUser().setMobile(userphone);
                    PwdSetActivity.start(BindPhoneActivity.this);
                    BindPhoneActivity.this.finish();
                }

                // Shown after finish has been requested too, so the server message still reaches
                // the user.
                Toast.makeText(BindPhoneActivity.this, baseResponse.info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void closeInputMethod() {
        try {
            // Only the focused view's window can be asked to hide the keyboard; with no focus
            // nothing happens.
            if (Helper.isNotNull(getCurrentFocus())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the countdown only for a number that passes StringUtil.isPhone; otherwise it just
     * shows a toast.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        if (!StringUtil.isPhone(userphone)) {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();

        } else {
            Log.e("TAG_LOG", "Click====================");
            // The counter and label are set before the request and the first tick, so the
            // countdown shows at once, and the button is locked until it ends. It also runs when the
            // SMS request fails; onError only shows a toast.
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            // The request reads userphone and countryCode as they are now, so both must be set
            // before this call.
            getSmsApi();
            handlerSchedule();
        }
    }

    /**
     * Posts a delayed Runnable that sends MSG_SMS_TIMER one second later; handleMessage then calls
     * this again, which gives one tick per second.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lock is set again on every tick, so the button stays disabled for the whole
                // countdown.
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }

    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        // Only the number and country code go into the SMS request; no token is needed.
        SmsCodeRequest request = new SmsCodeRequest(userphone, countryCode);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SMS), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                // A null response is only logged and shows no message.
                if (response != null) {
                    Gson gson = new Gson();
                    String s = gson.toJson(response);
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + s);

                    handleSmsInfo(response);
                }
            }

        });
    }

    /**
     * Shows the server's errmsg whatever the outcome; any exception while building the toast is
     * printed rather than thrown.
     */
    private void handleSmsInfo(SmsCodeResponse response) {
        try {
            Toast.makeText(this, response.errmsg, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
