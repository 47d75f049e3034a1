/*
 * Resets a forgotten password in two steps: the user asks for a verification code, then submits it
 * with a new password. The isPhone flag picks phone or email mode, and with it the request classes
 * and endpoints for both calls; in phone mode the countryCode field is sent too. onGetSmsCode and
 * onFind read the input boxes into fields, and the request builders and callbacks use those fields
 * afterwards. A 60-second countdown on the code button runs on a main-thread Handler that
 * reschedules itself once per second until smsSeconds falls to zero.
 */
package com.zh.sdx.activity;

import android.content.Context;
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
import android.widget.LinearLayout;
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
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.EmailCodeRequest;
import com.zh.sdx.net.bean.requst.FindPasswordEmailRequest;
import com.zh.sdx.net.bean.requst.FindPasswordRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.FindPasswordResponse;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.StringUtil;

/**
 * 找回密码
 */
public class FindPasswordActivity extends AppCompatActivity {
    /**
     * Seconds left in the countdown; any value at or below zero means the code button is free
     * again.
     */
    private int smsSeconds=0;
    /**
     * Length of the countdown in seconds, loaded into smsSeconds on each accepted code request.
     */
    private final int smsWait=60;
    private EditText edt_phonenum;
    private EditText edt_sms;
    private EditText edt_setnewpwd;
    private EditText edt_setnewpwd_again;
    /**
     * Filled from the input boxes by onGetSmsCode and onFind, then read by the request builders
     * after validation.
     */
    private String userphone;
    private String password;
    private String password_again;
    private String edt_code;
    private Button btn_getsms;
    /**
     * Unit text appended to the countdown number, for example "59 " followed by this string.
     */
    private String secondsStr;
    /**
     * Message id the handler reacts to; messages with other ids are ignored.
     */
    private static final int MSG_SMS_TIMER = 100;
    private TextView btn_login_phone;
    private TextView btn_login_email;
    private boolean isPhone = true;// 是否是手机找回 还是邮箱找回
    private TextView tv_country;
    private ImageView img_country;
    /**
     * Dialling code sent with phone requests: the default country's, or the one the user picks.
     */
    private String countryCode = "1";
    private LinearLayout ll_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the views, sets the custom action bar title and fills the country row from the device
     * default.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);
        TextView title=findViewById(R.id.fre_area);
        title.setText(getResources().getText(R.string.lable_name_find_my_password));


        edt_phonenum=findViewById(R.id.edt_phonenum);
        edt_sms=findViewById(R.id.edt_sms);
        edt_setnewpwd=findViewById(R.id.edt_setnewpwd);
        edt_setnewpwd_again=findViewById(R.id.edt_setnewpwd_again);
        btn_getsms=findViewById(R.id.btn_getsms) ;
        secondsStr=getResources().getString(R.string.tag_second);
        btn_login_phone = findViewById(R.id.btn_login_phone);
        btn_login_email = findViewById(R.id.btn_login_email);
        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        ll_country = findViewById(R.id.ll_country);

        // The default country sets the flag, the label and the prefix that is sent.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {

            // A zero flag id means no image, so the image already in the layout is kept.
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }

            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }

        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the number sets the countdown to zero, so the next tick takes it below
                // zero and restores the button. A code can then be sent to the new number without
                // waiting the full minute.
                smsSeconds = 0;
            }
        });

        // With the email tab hidden, the screen stays in phone mode, which is the starting value
        // of isPhone.
        btn_login_email.setVisibility(View.GONE);
    }


    /**
     * Routes clicks by view id; ids not listed do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;

            case R.id.btn_getsms:
                onGetSmsCode();
                break;

            case R.id.btn_certain:
                onFind();
                break;

            case R.id.btn_login_phone:
                updateView(true);
                break;

            case R.id.btn_login_email:
                updateView(false);
                break;

            case R.id.ll_country:
                chooseCountry();
                break;

            case R.id.ll_out:
                closeInputMethod();
                break;
        }
    }

    /**
     * The picked country replaces the flag, the label and countryCode. Unlike the default in
     * initView, a country without a flag clears the image.
     */
    private void chooseCountry() {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {

            @Override
            public void onPick(Country country) {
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
     * Switches mode and recolours the two tabs. The country row shows only in phone mode, and the
     * hint of the shared address box changes while its text is kept.
     */
    private void updateView(boolean phone) {
        this.isPhone = phone;
        if (phone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_email));
        }
    }


    /**
     * Built on the main looper so each tick can change the button text. Each tick lowers
     * smsSeconds by one, so from 60 it shows 59, 58 and so on. The tick that reaches 0 makes the
     * button clickable, restores its normal label and stops rescheduling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                smsSeconds--;
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {
                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
            }
        }
    };

    /**
     * Checks the address against the current mode. On success it starts the countdown at 60, locks
     * the button, sends the request and schedules the first tick. An invalid address only shows a
     * toast and leaves the countdown alone.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_sms.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();

        if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {//手机格式错误
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("TAG_LOG", "Click====================");
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            // getSmsApi reads userphone and isPhone, so userphone must be set above before this
            // call.
            getSmsApi();
            handlerSchedule();
        }
    }

    /**
     * Posts one tick a second from now. The runnable locks the button again and hands a
     * MSG_SMS_TIMER message to the handler, which calls back here while time remains.
     */
    private void handlerSchedule() {// 启动倒计时

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);

    }


    /**
     * Sends the code request as JSON. Phone mode carries the number and country code, and email
     * mode only the address; both replies are parsed as SmsCodeResponse.
     */
    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        BaseRequest baseRequest;
        String url;
        if (isPhone) {
            baseRequest = new SmsCodeRequest(userphone, countryCode);
            url = ApiUrlUtIL.API_GET_SMS;
        } else {
            baseRequest = new EmailCodeRequest(userphone);
            url = ApiUrlUtIL.API_GET_EMAIL_CODE;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), baseRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {

            // Failures are logged and toasted, and the countdown continues.
            @Override
            public void onError(Request request, Exception e) {

                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");

                // A null reply is dropped without any message to the user.
                if (null != response) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    handleSmsInfo(response);
                }
            }
        });
    }

    /**
     * Shows the server's message text whatever the outcome; any exception from building the toast
     * is printed and ignored.
     */
    private void handleSmsInfo(SmsCodeResponse smsCodeResponse) {
        try {
            Toast.makeText(this, smsCodeResponse.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Submits only if every input passes: a code, an address valid for the mode, a password of at
     * least 6 characters and an identical confirmation. Otherwise one toast names the first
     * failure in this order: address, empty password, short password, empty confirmation,
     * mismatch, empty code. For example, "abc12" gives the too-short toast even when the code is
     * empty.
     */
    public void onFind() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_setnewpwd.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();
        edt_code = edt_sms.getText().toString().trim();
        if (!TextUtils.isEmpty(edt_code) && ((isPhone && StringUtil.isPhone(userphone)) || (!isPhone && StringUtil.isEmail(userphone)))
                && !TextUtils.isEmpty(password)
                && password.length() >= 6 && !TextUtils.isEmpty(password_again) && (TextUtils.equals(password, password_again))) {
            submitFindApi();
        } else {
            if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(password)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
            }else if(password.length()< 6){
                Toast.makeText(this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(password_again)){
                Toast.makeText(this, getResources().getString(R.string.toast_input_password_again), Toast.LENGTH_SHORT).show();
            }else if(!TextUtils.equals(password, password_again) ){
                Toast.makeText(this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(edt_code)){
                Toast.makeText(this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
            }
        }
        // The keyboard is hidden on every press, whether or not the form was sent.
        closeInputMethod();
    }


    /**
     * Hides the keyboard from the focused view. With no focus nothing happens, and errors are
     * printed and ignored.
     */
    private void closeInputMethod() {
        try {
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reset request from the fields onFind just set. Phone mode adds countryCode, email
     * mode leaves it out, and each mode goes to its own endpoint as JSON.
     */
    private void submitFindApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        BaseRequest baseRequest;
        String url;
        if (isPhone) {
            baseRequest = new FindPasswordRequest(userphone, password, edt_code, countryCode);
            url = ApiUrlUtIL.API_FIND_MY_PASSWORD;
        } else {
            baseRequest = new FindPasswordEmailRequest(userphone, password, edt_code);
            url = ApiUrlUtIL.API_FIND_MY_PASSWORD_EMAIL;

        }

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), baseRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<FindPasswordResponse>() {

            @Override
            public void onError(Request request, Exception e) {

                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onResponse(FindPasswordResponse findPasswordResponse) {
                Log.d("TAG_LOG", "API_GET_SMS response");

                if (null != findPasswordResponse) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(findPasswordResponse));
                    handleFindRessult(findPasswordResponse);
                }
            }
        });
    }


    /**
     * The screen closes only when code matches the success constant, but the server's info text is
     * shown either way. A failed reset therefore leaves the form filled for another try.
     */
    private void handleFindRessult(FindPasswordResponse findPasswordResponse) {
        if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(findPasswordResponse.code)) {
            finish();
        }
        Toast.makeText(this, findPasswordResponse.info, Toast.LENGTH_SHORT).show();

    }
}
