/*
 * Drives a sign-up screen that registers an account by phone or email with a server-sent
 * verification code, or signs in through Facebook or Google. The isPhone mode switches the input
 * hint, the validation, and which request class and endpoint getSmsApi and submitRegister use.
 * Social sign-in starts in onClick and comes back through onActivityResult. Facebook adds a
 * profile lookup, and both providers then make a JSON POST through OkHttpClientManager that ends
 * in handleLoginSuccess, which stores token, name and picture with SharePreferencesUtil and closes
 * the screen. A main-thread Handler runs a 60-second countdown that keeps the code button disabled
 * between requests.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.content.res.Resources;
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

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.requst.RegisterEmailRequest;
import com.zh.sdx.net.bean.requst.RegisterRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.net.bean.response.LoginResponse;
import com.zh.sdx.net.bean.response.RegisterResponse;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Static, so the name from the last social sign-in is visible across instances. Each social
     * submit clears it before posting and sets it only on a non-null response, and
     * handleLoginSuccess reads it to choose which name to store.
     */
    public static String displayName;
    private Button btn_getsms, btn_register;
    private TextView btn_login_phone, btn_login_email;
    private TextView tv_country;
    private ImageView img_country;
    private LinearLayout ll_country;
    private EditText edt_phonenum, edt_new_pwd, edt_new_pwd_again, edt_sms_register;
    /**
     * Filled from the inputs on each get-code or register tap. userphone holds an email address
     * instead of a number when isPhone is false, and secondsStr is the unit label appended to the
     * countdown.
     */
    private String userphone, password, password_again, edt_code, secondsStr;

    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Facebook picture URL carried from the Facebook response into handleLoginSuccess, which
     * stores it only when the login returned no loginToken.
     */
    private String pciture;
    /**
     * True for phone mode, false for email mode. Only updateView changes it, and validation,
     * request classes, endpoints and the TAG_PHONE save all branch on it.
     */
    private boolean isPhone = true;
    /**
     * Dialling code sent with phone requests. It keeps this starting value only when initView
     * finds no default country and the picker is never used.
     */
    private String countryCode = "1";


    private static final int MSG_SMS_TIMER = 100;
    /**
     * Remaining countdown seconds, where zero or less means the code button may be used again. It
     * is set to smsWait on a request, drops once per handler tick, and is forced to 0 when the
     * phone/email text changes.
     */
    private int smsSeconds = 0;
    private final int smsWait = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Must exist before registerCallback, and onActivityResult forwards Facebook results into
        // it so the callback below fires.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks for the email permission so the profile lookup in getUserData can return an email.
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getUserData();
            }


            @Override
            public void onCancel() {
                Log.d("TAG_LOG", "onCancel");
                Toast.makeText(RegisterActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TAG_LOG", "onError=" + exception.toString());
                Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });
        // Clears any earlier Facebook session when the screen opens. A failure is only printed, so
        // the screen still loads.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*-----google-----*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        // Requesting id, profile and email gives GoogleSignInAccount the id, email and display
        // name that loginSubmitGoogle sends. enableAutoManage ties connect and disconnect to this
        // activity, and connection failures are only logged.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Routes onActivityResult. It is set true just before the Facebook button is clicked and false
     * before the Google intent starts, so the sign-in launched last decides how the next result is
     * read.
     */
    private boolean isFacebook = false;
    /**
     * Request code for the Google intent; onActivityResult never compares against it and relies on
     * isFacebook alone.
     */
    private final int RC_SIGN_IN = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // Any result arriving while isFacebook is false is parsed as a Google sign-in; a null
            // result ends in the failure toast in handleSignInResult.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Only a non-null, successful result goes on to the server login; both other cases show the
     * same failure toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                // Signed in successfully, show authenticated UI.
                GoogleSignInAccount acct = result.getSignInAccount();
                loginSubmitGoogle(acct);
            } else {

                Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void loginSubmitGoogle(final GoogleSignInAccount acct) {
        Log.d("TAG_LOG", "API_LOGIN start");
        // The Google account id, email and display name form the JSON body.
        final LoginGoogleRequest loginGoogleRequest = new LoginGoogleRequest(acct.getId(), acct.getEmail(), acct.getDisplayName());
        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(loginGoogleRequest));
        // Cleared before posting so a name from an earlier sign-in is not saved if this request
        // fails; it is set again only once a non-null response arrives.
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_GOOGLE), loginGoogleRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                // Any exception from building the toast is printed rather than thrown out of the
                // callback.
                try {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

                } catch (Exception e1) {

                    e1.printStackTrace();

                }
            }

            @Override
            public void onResponse(LoginResponse response) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    // A null response is treated as unusable data and only shows the parse toast;
                    // handleLoginSuccess is not reached.
                    if (null != response) {
                        Log.d("TAG_LOG", "API_LOGIN response ==" + new Gson().toJson(response));
                        displayName = acct.getDisplayName();
                        handleLoginSuccess(response);
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Shared end point of the Google and Facebook logins. It reads the displayName and pciture
     * fields that those callbacks set just before calling it.
     */
    private void handleLoginSuccess(LoginResponse res) {
        try {
            // Runs for every response that reaches here, before the success check below.
            MyApplication.myApplication.updateUserInfo();

            // Success needs the success code plus some identity: a loginToken with non-empty data
            // or email, or a non-empty facebook_id or google_id. For example, success code with
            // loginToken null and google_id "g1" passes, while success code with all of these
            // empty goes to the else branch.
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(res.code) && ((res.loginToken != null && (!TextUtils.isEmpty(res.loginToken.data) || !TextUtils.isEmpty(res.loginToken.email))) || !TextUtils.isEmpty(res.facebook_id) || !TextUtils.isEmpty(res.google_id))) {
                Toast.makeText(this, res.info, Toast.LENGTH_SHORT).show();
                String token = "";
                // With no loginToken a prefixed social id is used: google_id when facebook_id is
                // empty, otherwise facebook_id. With a loginToken, data wins and email is the
                // fallback. For example, loginToken null and facebook_id "42" gives TAG_FB + "42".
                if (res.loginToken == null) {
                    if (TextUtils.isEmpty(res.facebook_id)) {
                        token = SharePreferencesUtil.TAG_GOOGLE + res.google_id;
                    } else {
                        token = SharePreferencesUtil.TAG_FB + res.facebook_id;
                    }
                    // The picture is stored only on this social path, and only if the Facebook
                    // callback captured one.
                    if (!TextUtils.isEmpty(pciture)) {
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, pciture);
                    }

                } else {
                    if (TextUtils.isEmpty(res.loginToken.data))
                        token = res.loginToken.email;
                    else token = res.loginToken.data;

                }



                Log.d("TAG_LOG","displayName=="+displayName);
                // Name priority is the social display name if set, else the typed phone or email
                // but only when a loginToken came back; otherwise no name is written.
                if (!TextUtils.isEmpty(displayName)) {
                    Log.d("TAG_LOG","displayName save");
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, displayName);
                } else if (res.loginToken != null) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, userphone);

                }
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);

                // TAG_PHONE is written only in phone mode when no social display name was set.
                if (isPhone&&TextUtils.isEmpty(displayName))   SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, userphone);

                // Closing the screen is the only navigation after a successful login.
                finish();
            } else {
                // The failure toast appends the server's info text, or the response code when info
                // is empty.
                if (!TextUtils.isEmpty(res.info))
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_fail) +  res.info, Toast.LENGTH_SHORT).show();
                else Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_fail_unknown) + res.code , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Facebook SDK for the current user's profile fields. The callback runs later and is
     * the only route on to loginSubmitFacebook.
     */
    private void getUserData() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.d("TAG_LOG", "response=" + response.toString());
                        try {
                            Gson gson = new Gson();
                            FacebookLoginResponse facebookLoginResponse = gson.fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                            // Requires an id and a non-null picture.data, because
                            // loginSubmitFacebook reads picture.data.url without further checks;
                            // anything else shows the parse-failure toast.
                            if (null != facebookLoginResponse && !TextUtils.isEmpty(facebookLoginResponse.id) && (null != facebookLoginResponse.picture && null != facebookLoginResponse.picture.data)) {
                                loginSubmitFacebook(facebookLoginResponse);
                            } else {
                                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A null JSON body or a Gson parse error lands here and gets the same
                            // toast.
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            Log.d("TAG_LOG", "getUserData==" + e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // This field list decides what FacebookLoginResponse can hold; leaving picture out would
        // make every lookup fail the check above.
        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginSubmitFacebook(final FacebookLoginResponse facebookLoginResponse) {
        Log.d("TAG_LOG", "API_LOGIN start");
        // Forwards the profile from getUserData, including the picture URL, as the JSON body.
        final LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest(facebookLoginResponse.id, facebookLoginResponse.email, facebookLoginResponse.picture.data.url, facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_FACEBOOK), loginFacebookRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                try {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(LoginResponse response) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    if (null != response) {
                        Log.d("TAG_LOG", "API_LOGIN response ==" + new Gson().toJson(response));
                        // Name and picture come from the request just sent, not from the server
                        // response, and are set before handleLoginSuccess reads them.
                        displayName = loginFacebookRequest.facebook_name;
                        // An empty picture URL leaves any earlier pciture value in place.
                        if (!TextUtils.isEmpty(loginFacebookRequest.facebook_picture))
                            pciture = loginFacebookRequest.facebook_picture;
                        handleLoginSuccess(response);
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }


    /**
     * Sets up the custom action bar, binds the views, picks the starting country and watches the
     * phone/email input.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Removes the action bar shadow on API 21 and above; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = ((TextView) findViewById(R.id.fre_area));
        fre_area.setText(getResources().getText(R.string.lable_name_register));
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
        edt_new_pwd_again = (EditText) findViewById(R.id.edt_new_pwd_again);
        edt_sms_register = (EditText) findViewById(R.id.edt_sms_register);
        btn_getsms = (Button) findViewById(R.id.btn_getsms);
        btn_register = (Button) findViewById(R.id.btn_register);
        secondsStr = getResources().getString(R.string.tag_second);
        btn_login_phone = (TextView) findViewById(R.id.btn_login_phone);
        btn_login_email = (TextView) findViewById(R.id.btn_login_email);
        tv_country = (TextView) findViewById(R.id.tv_country);
        img_country = (ImageView) findViewById(R.id.img_country);
        ll_country = (LinearLayout) findViewById(R.id.ll_country);
        // A found default country replaces countryCode's starting value. A zero flag sets no
        // image, so the ImageView keeps what the layout gave it.
        Country cury = Country.getDefaultCountry(this);
        if (cury != null) {
            if (cury.flag != 0)
                img_country.setImageResource(cury.flag);
            tv_country.setText("+" + cury.code);
            countryCode = String.valueOf(cury.code);
        }

        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Editing the text sets smsSeconds to 0. The next tick then takes it to -1, re-enables
            // the button and stops the countdown within about a second instead of after the full
            // 60.
            @Override
            public void afterTextChanged(Editable s) {
                //State of EditText has changed so reset smsSeconds to enable immediate getSmsCode
                smsSeconds = 0;
            }
        });
    }

    /**
     * Dispatches on view id; ids with no case do nothing.
     */
    public void onClick(View click) {
        switch (click.getId()) {
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.btn_login_email:
                updateView(false);

                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.txt_accounted:
                // Moves to the login screen and closes this one.
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            // Logging out first makes the LoginButton click start a new login rather than act on a
            // saved session. isFacebook is then set so the result is routed to callbackManager.
            case R.id.ll_facebook:
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isFacebook = true;
                loginButton.performClick();
                break;
            case R.id.ll_google:
                isFacebook = false;
                // The intent's result comes back through onActivityResult with isFacebook already
                // false.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.btn_getsms:
                onGetSmsCode();
                break;
            case R.id.btn_register:
                onRegister();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
        }
    }

    private void chooseCountry() {
        // Unlike initView, a country with no flag clears the image, so an old flag is not left
        // beside a new code.
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                if (country.flag != 0)
                    img_country.setImageResource(country.flag);
                else
                    img_country.setImageDrawable(null);
                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Switches mode and restyles the two tabs. The same edt_phonenum input holds either a phone
     * number or an email and only its hint changes, so text already typed is checked against the
     * new mode on the next tap.
     */
    private void updateView(boolean isPhone) {
        this.isPhone = isPhone;
        if (isPhone) {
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
     * Reads the inputs and rejects a phone or email that is malformed for the current mode. The
     * passwords are read but not checked here.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();
        if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            return;
        }
        //start the countdown and show it on the button
        Log.e("TAG_LOG", "Click====================");
        // The countdown starts at once, before the server answers, so a failed request still
        // leaves the button locked: 60 is shown now, then 59, 58 and so on each second.
        smsSeconds = smsWait;
        btn_getsms.setText(smsSeconds + " " + secondsStr);
        btn_getsms.setClickable(false);
        //make API call
        getSmsApi();
        // Schedules the first tick; each later tick is scheduled from handleMessage.
        handlerSchedule();
    }

    private void handlerSchedule() {
        // After 1000 ms this runnable only posts MSG_SMS_TIMER on the main looper; the counting
        // happens in handleMessage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //disable button while timer is working
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Bound to the main looper, so ticks update btn_getsms on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                //smsSeconds decreases once per scheduled tick, which is 1 second
                smsSeconds--;

                // Starting from 60, ticks leave 59 down to 1 and schedule another tick each time.
                // The tick that reaches 0 restores the button label and stops rescheduling.
                if (smsSeconds <= 0) {
                    //reenable clickable to use button again
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {
                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    //schedule again, otherwise smsSeconds will not decrement
                    handlerSchedule();
                }
            }
        }
    };

    //call the interface
    private void getSmsApi() {

        Log.d("TAG_LOG", "API_GET_SMS start");
        BaseRequest verificationcodeRequest;
        String api;
        // Phone mode posts the number and country code to the SMS endpoint; email mode posts only
        // the address to the email-code endpoint.
        if (isPhone) {
            verificationcodeRequest = new SmsCodeRequest(userphone, countryCode);
            api = ApiUrlUtIL.API_GET_SMS;
        } else {
            verificationcodeRequest = new EmailCodeRequest(userphone);
            api = ApiUrlUtIL.API_GET_EMAIL_CODE;
        }

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(api), verificationcodeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // Errors are only logged, with no toast, and the countdown keeps running.
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
            }

            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                if (null != response) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    handleSmsInfo(response);
                }

            }


        });
    }


    private void handleSmsInfo(SmsCodeResponse res) {
        try {
            // Shows the server's errmsg whatever the outcome, so success and failure texts both
            // come from the server.
            Toast.makeText(this, res.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Submits only when every check passes: code present, phone or email valid for the mode,
     * password of at least 6 characters, and a confirmation that is present and equal. Otherwise
     * one toast names the first failing check, in the order below.
     */
    public void onRegister() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();
        edt_code = edt_sms_register.getText().toString().trim();

        if (!TextUtils.isEmpty(edt_code) && ((isPhone && StringUtil.isPhone(userphone)) || (!isPhone && StringUtil.isEmail(userphone))) && (!TextUtils.isEmpty(password)) && password.length() >= 6 && (!TextUtils.isEmpty(password_again)) && password.equals(password_again)) {
            submitRegister();
        } else {

            // Example: a valid phone, password "abc123", a matching confirmation and an empty code
            // pass the first four checks, so the code-empty toast is shown.
            if ((isPhone && StringUtil.isPhone(userphone)) || (!isPhone && StringUtil.isEmail(userphone))) {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password_again)) {

                    Toast.makeText(this, getResources().getString(R.string.toast_input_password_again), Toast.LENGTH_SHORT).show();
                } else if (!password.equals(password_again)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edt_code)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A malformed phone or email is reported before any password or code problem.
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            }

        }

        // The keyboard is hidden after every register tap, whether or not it submitted.
        closeInputMethod();
    }

    /**
     * Same mode split as getSmsApi: phone registration also sends countryCode, email registration
     * does not.
     */
    private void submitRegister() {
        Log.d("TAG_LOG", "API_REGISTER start");
        BaseRequest registerRequest;
        String api;
        if (isPhone) {
            registerRequest = new RegisterRequest(userphone, password, edt_code, countryCode);
            api = ApiUrlUtIL.API_REGISTER;
        } else {
            registerRequest = new RegisterEmailRequest(userphone, password, edt_code);
            api = ApiUrlUtIL.API_REGISTER_EMAIL;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(api), registerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RegisterResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_REGISTER e ==" + e.getMessage());
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RegisterResponse response) {
                Log.d("TAG_LOG", "API_REGISTER response");
                // A null response is dropped without a message; only onError shows a toast.
                if (null != response) {
                    Log.d("TAG_LOG", "API_REGISTER response ==" + new Gson().toJson(response));
                    handleRegisterInfo(response);
                }

            }


        });
    }

    private void handleRegisterInfo(RegisterResponse res) {
        try {
            // On success this opens PhoneLoginActivity and finishes the screen. The server's info
            // toast below is shown on both success and failure.
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(res.code)) {
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                startActivity(intent);
                finish();
            }

            Toast.makeText(this, res.info, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeInputMethod() {
        try {
            // Skipped when no view has focus, since the window token is taken from the focused
            // view.
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
