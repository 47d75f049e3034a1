/*
 * Moves the user's bound phone number to a new one in two SMS-verified stages: first the old
 * number, then the new one. The old-number button requests a code for the stored number. The first
 * press of the new-number button submits that old number and code to the check API, and only on
 * success are the old fields locked and a code sent to the new number. The bind button then
 * submits the new number and code, saves it to preferences and closes the screen. Two independent
 * 60-second countdowns share one main-looper handler, each driven by a chain of delayed one-second
 * ticks.
 */
package com.zh.sdx.activity;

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
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

/**
 * Holds separate views, country code, phone, code and countdown state for the old ("_before") and
 * the new number, so the two stages never overwrite each other.
 */
public class BindPhoneChangeActivity extends AppCompatActivity
{
    private ImageView img_country, img_country_before;
    private TextView tv_country, tv_country_before;
    private EditText edt_phonenum, edt_phonenum_before, edt_sms_register, edt_sms_register_before;
    private Button btn_getsms, btn_getsms_before, btn_binding;
    /**
     * Dial codes sent with each request, kept as strings of the picked country's numeric code;
     * they stay null if no default country is found and none is picked.
     */
    private String countryCode, countryCode_before;

    /**
     * Last trimmed phone and code text read from the fields, refreshed on every submit or SMS
     * request rather than tracked live.
     */
    private String userphone, userphone_before, edt_code_before, edt_code;
    /**
     * Seconds left on each countdown; zero or below means idle, and the button is re-enabled on
     * the tick that reaches it.
     */
    private int smsSeconds = 0, smsSecondsBefore = 0;
    private final int smsWait = 60;
    /**
     * True while the old-number check is in flight or after it succeeded; every failure path
     * resets it to false, and while it is false the new-number button runs the check instead of
     * sending an SMS.
     */
    private boolean oldVefified = false;

    /**
     * Unit label appended to the countdown text; it is loaded in initView, which must run before
     * any tick reaches the handler.
     */
    private String secondsStr;

    /**
     * The two message codes let one handler run both countdowns without mixing their counters.
     */
    private static final int MSG_SMS_TIMER = 100;
    private static final int MSG_SMS_TIMER_BEFORE = 101;

    private Handler handler;

    public BindPhoneChangeActivity()
    {
        // Built on the main looper so handleMessage runs on the UI thread and may update the
        // buttons directly.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Each message is one tick: decrement, then either reset the button or show the
                // new count and schedule the next tick. From 60 this takes sixty ticks, with the
                // label going 59, 58 … 1, and the reset comes on the sixtieth.
                switch (msg.what)
                {
                    case MSG_SMS_TIMER:
                        smsSeconds--;
                        if (smsSeconds <= 0)
                        {
                            btn_getsms.setClickable(true);
                            btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                        }
                        else
                        {
                            btn_getsms.setText(smsSeconds + " " + secondsStr);
                            handlerSchedule();
                        }
                        break;

                    case MSG_SMS_TIMER_BEFORE:
                        smsSecondsBefore--;
                        Log.d("TAG_LOG", "smsSecondsBefore==" + smsSecondsBefore);
                        if (smsSecondsBefore <= 0)
                        {
                            // Once the old number is verified, its button stays unclickable even
                            // after the countdown ends, so no new code can be requested for a
                            // number that is already locked.
                            if (!oldVefified) btn_getsms_before.setClickable(true);
                            btn_getsms_before.setText(getResources().getString(R.string.lable_get_sms_code));
                        }
                        else
                        {
                            btn_getsms_before.setText(smsSecondsBefore + " " + secondsStr);
                            handlerScheduleBefore();
                        }
                        break;

                    default:
                        break;
                }

            }
        };
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_change);
        initView();
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        // The countdowns' pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Wires the custom action bar, looks up all views, prefills the old number from preferences
     * when it is a valid phone, and applies the device's default country to both stages.
     */
    private void initView()
    {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_title = findViewById(R.id.fre_area);
        tv_title.setText(getResources().getText(R.string.lable_name_account_binding));

        img_country = findViewById(R.id.img_country);
        img_country_before = findViewById(R.id.img_country_before);
        tv_country = findViewById(R.id.tv_country);
        tv_country_before = findViewById(R.id.tv_country_before);

        edt_phonenum = findViewById(R.id.edt_phonenum);
        edt_phonenum_before = findViewById(R.id.edt_phonenum_before);
        edt_sms_register = findViewById(R.id.edt_sms_register);
        edt_sms_register_before = findViewById(R.id.edt_sms_register_before);

        String phoneNum = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_BIND_PHONE);
        if (StringUtil.isPhone(phoneNum))
        {
            edt_phonenum_before.setText(phoneNum);
        }

        btn_getsms = findViewById(R.id.btn_getsms);
        btn_getsms_before = findViewById(R.id.btn_getsms_before);
        btn_binding = findViewById(R.id.btn_binding);
        secondsStr = getResources().getString(R.string.tag_second);

        // Both country selectors start from the same default; when that country has no flag
        // resource (0), the flag images are left as the layout set them.
        Country country = Country.getDefaultCountry(this);
        if (country != null)
        {
            if (country.flag != 0)
            {
                img_country.setImageResource(country.flag);
                img_country_before.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            tv_country_before.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
            countryCode_before = String.valueOf(country.code);
        }

        edt_phonenum_before.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {

            }

            // Changing the old number zeroes its countdown, so the next pending tick drops it to
            // -1 and frees the button, allowing a code for the edited number. With no countdown
            // running, this has no effect.
            @Override
            public void afterTextChanged (Editable s)
            {
                smsSecondsBefore = 0;
            }
        });

        edt_phonenum.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {

            }

            // Same reset for the new number's countdown.
            @Override
            public void afterTextChanged (Editable s)
            {
                smsSeconds = 0;
            }
        });
    }

    /**
     * Dispatches clicks by view id; ids not listed are ignored.
     */
    public void onClick (View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.arrow_finish:
                finish();
                break;

            case R.id.btn_binding:
                onBind();
                break;

            case R.id.btn_getsms_before:
                onGetSmsCodeBefore();
                break;

            case R.id.btn_getsms:
                // The first press after entering the old code disables this button and sets the
                // flag before the check starts, so further taps are blocked while the request is
                // pending.
                if (!oldVefified)
                {
                    btn_getsms.setClickable(false);
                    oldVefified = true;
                    onBindBefore();
                }
                else
                {
                    onGetSmsCode();
                }

                break;

            case R.id.ll_country:
                chooseCountry();
                break;

            case R.id.ll_country_before:
                chooseCountryBefore();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the country picker for the new number. A pick without a flag clears the image so the
     * previous country's flag does not remain.
     */
    private void chooseCountry ()
    {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick()
        {
            @Override
            public void onPick (Country country)
            {
                if (country.flag != 0)
                {
                    img_country.setImageResource(country.flag);
                }
                else
                {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);

                countryCode = String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Same picker for the old number; it writes only the "_before" views and code.
     */
    private void chooseCountryBefore ()
    {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick()
        {
            @Override
            public void onPick (Country country)
            {
                if (country.flag != 0)
                {
                    img_country_before.setImageResource(country.flag);
                }
                else
                {
                    img_country_before.setImageDrawable(null);
                }
                tv_country_before.setText("+" + country.code);

                countryCode_before = String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    //绑定手机
    private void onBind()
    {
        edt_code = edt_sms_register.getText().toString().trim();
        userphone = edt_phonenum.getText().toString().trim();
        // The phone is validated before the code, so when both are bad only the phone-error toast
        // appears. The keyboard is hidden on every path.
        if (!TextUtils.isEmpty(edt_code) && StringUtil.isPhone(userphone))
        {
            submitBind(userphone, edt_code, false);
        }
        else if (!StringUtil.isPhone(userphone))
        {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(edt_code))
        {
            Toast.makeText(this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
        }
        closeInputMethod();
    }

    /**
     * Runs the old-number check from the new-number button. Each validation failure re-enables
     * that button and clears the flag that onClick set.
     */
    private void onBindBefore()
    {
        edt_code_before = edt_sms_register_before.getText().toString().trim();
        userphone_before = edt_phonenum_before.getText().toString().trim();
        if (!TextUtils.isEmpty(edt_code_before) && StringUtil.isPhone(userphone_before))
        {
            submitBind(userphone_before, edt_code_before, true);
        }
        else if (!StringUtil.isPhone(userphone_before))
        {
            Toast.makeText(this, "Old cell phone is wrong, please check it again", Toast.LENGTH_SHORT).show();
            btn_getsms.setClickable(true);
            oldVefified = false;
        }
        else if (TextUtils.isEmpty(edt_code_before))
        {
            btn_getsms.setClickable(true);
            oldVefified = false;
            Toast.makeText(this, "Old verfication code is empty, please check it again", Toast.LENGTH_SHORT).show();
        }
        closeInputMethod();
    }

    /**
     * Shared submit for both stages: bind true checks the old number with countryCode_before, and
     * false binds the new number with countryCode. Both go to the same check-code endpoint.
     */
    private void submitBind (final String phone, String smsCode, final boolean bind)
    {
        Log.d("TAG_LOG", "submitBind start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token no request is sent, only the not-logged-in toast, and the
        // old-number check is undone as on a failure.
        if (TextUtils.isEmpty(token))
        {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            if (bind)
            {
                btn_getsms.setClickable(true);
                oldVefified = false;
            }
        }
        else
        {
            // The request is posted as JSON and its body compared as a plain string against
            // API_CALLBACK_SUCCESS.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CHECK_CODE), new PhoneBindRequest(token, phone, smsCode, bind ? countryCode_before : countryCode), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>()
            {
                @Override
                public void onError (Request request, Exception e)
                {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                    // A failed old-number check returns the new-number button to its check role.
                    // The UI calls are wrapped so an exception here is swallowed rather than
                    // thrown from the callback.
                    if (bind)
                    {
                        try
                        {
                            btn_getsms.setClickable(true);
                            oldVefified = false;
                        }
                        catch (Exception  e2)
                        {
                        }
                    }

                    try
                    {
                        Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e2)
                    {
                    }
                }

                @Override
                public void onResponse (String response)
                {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                    // For the old-number check the button is re-enabled first. On success the old
                    // phone, code and SMS button are locked, and the flag stays true, so later
                    // presses of the new-number button only request SMS codes.
                    if (bind)
                    {
                        try
                        {
                            btn_getsms.setClickable(true);
                            if (TextUtils.equals(response, ApiUrlUtIL.API_CALLBACK_SUCCESS))
                            {
                                oldVefified = true;
                                edt_phonenum_before.setEnabled(false);
                                edt_sms_register_before.setEnabled(false);
                                btn_getsms_before.setClickable(false);
                            }
                            else
                            {
                                oldVefified = false;
                            }
                        }
                        catch (Exception e2)
                        {
                        }

                    }

                    // A null body falls to the network-error toast; for an old-number check it has
                    // already cleared the flag above, unless the success constant is itself null.
                    if (response != null)
                    {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                        if (!bind)
                        {
                            // Only a successful bind persists the new number as the bound phone
                            // and closes the screen. The response "2" gets its own toast asking
                            // for a different number, and any other value gets a generic failure
                            // toast.
                            if (TextUtils.equals(response, ApiUrlUtIL.API_CALLBACK_SUCCESS))
                            {
                                Toast.makeText(BindPhoneChangeActivity.this, "link your new cell phone succesfully", Toast.LENGTH_SHORT).show();
                                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, phone);
                                finish();
                            }
                            else if (TextUtils.equals(response, "2"))
                            {
                                Toast.makeText(BindPhoneChangeActivity.this, "link your cell phone failed, please change another cell phone", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(BindPhoneChangeActivity.this, "link your cell phone failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            if (TextUtils.equals(response, ApiUrlUtIL.API_CALLBACK_SUCCESS))
                            {
                                // Right after the old number passes, the new number's code is
                                // requested. If the new number is invalid, this only toasts and
                                // leaves the button clickable, and the next press goes straight to
                                // onGetSmsCode.
                                onGetSmsCode();
                            }
                            else
                            {
                                Toast.makeText(BindPhoneChangeActivity.this, "check your old cell phone fail", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard for the focused view, guarded by Helper.isNotNull. Any exception is
     * printed and ignored.
     */
    private void closeInputMethod()
    {
        try
        {
            if (Helper.isNotNull(getCurrentFocus()))
            {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the new number's 60-second countdown and sends its SMS request together. The
     * countdown runs regardless of the request's outcome, because getSmsApi's error path only
     * logs.
     */
    private void onGetSmsCode()
    {
        userphone = edt_phonenum.getText().toString().trim();
        if (!StringUtil.isPhone(userphone))
        {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            Log.e("TAG_LOG", "Click====================");
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            getSmsApi(userphone, countryCode);
            handlerSchedule();
        }
    }

    /**
     * Mirrors onGetSmsCode for the old number and its country code; an invalid number shows the
     * toast and starts nothing.
     */
    private void onGetSmsCodeBefore()
    {
        userphone_before = edt_phonenum_before.getText().toString().trim();
        if (!StringUtil.isPhone(userphone_before))
        {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Log.e("TAG_LOG", "Click====================");
            smsSecondsBefore = smsWait;
            btn_getsms_before.setText(smsSecondsBefore + " " + secondsStr);
            btn_getsms_before.setClickable(false);
            getSmsApi(userphone_before, countryCode_before);
            handlerScheduleBefore();
        }
    }

    /**
     * Schedules one tick of the new number's countdown one second ahead; handleMessage schedules
     * the next, so each countdown is a single chain of these.
     */
    private void handlerSchedule()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Re-disabling on every tick keeps the button locked during the countdown, even
                // after submitBind's response sets it clickable, as in the old-check success path.
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }

        }, 1000);
    }

    private void handlerScheduleBefore()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("TAG_LOG", "handlerScheduleBefore");
                btn_getsms_before.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER_BEFORE;
                message.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Requests an SMS code for the phone and dial code. Errors are only logged, and a non-null
     * response is passed to handleSmsInfo.
     */
    private void getSmsApi (String phone, String code)
    {
        Log.d("TAG_LOG", "API_GET_SMS start");
        SmsCodeRequest smsCodeRequest = new SmsCodeRequest(phone, code);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SMS), smsCodeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>()
        {
            @Override
            public void onError (Request request, Exception e)
            {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
            }

            @Override
            public void onResponse (SmsCodeResponse response)
            {
                Log.d("TAG_LOG", "API_GET_SMS response");
                if (response != null)
                {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    handleSmsInfo(response);
                }
            }
        });
    }

    /**
     * Shows the server's errmsg text whatever the outcome, so success and failure messages both
     * come from the response. A failure to show it is printed and ignored.
     */
    private void handleSmsInfo (SmsCodeResponse response)
    {
        try
        {
            Toast.makeText(this, response.errmsg, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
