/*
 * Login screen that signs a user in with a phone number plus dialing code, with an email address,
 * or through Facebook or Google sign-in, then stores the session locally. Each path builds its own
 * request type and posts it asynchronously to a matching endpoint. All replies meet in
 * handleLoginSuccess, which judges success, picks the token to persist, saves name, phone and
 * picture, uploads the messaging token and closes the screen. isFacebook must be set before a
 * sign-in flow starts, because onActivityResult uses it to route the returned result. displayName
 * and pciture are filled by the social paths just before handleLoginSuccess reads them.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.zh.sdx.firebase.CloudMessage;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.LoginEmailRequest;
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.requst.LoginRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.net.bean.response.LoginResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 手机登录
 */
public class PhoneLoginActivity extends AppCompatActivity {

    /**
     * Holds either a phone number or an email address, depending on isPhone.
     */
    private EditText mUserAccountEditText;
    private TextView mLoginTipsTextView;
    private EditText edt_password;
    private TextView btn_login_phone,btn_login_email;
    /**
     * True means phone mode. Only updateView changes it, and checkUserinfo, loginSubmit and
     * handleLoginSuccess read it. It stays true during Facebook and Google logins unless the user
     * switched to email.
     */
    private boolean isPhone=true;

    private TextView tv_country;
    private ImageView img_country;
    private LinearLayout ll_country;
    /**
     * Dialing code digits without the plus sign. It defaults to "1" until the device's default
     * country or a picker choice overwrites it, and it is sent only with phone logins.
     */
    private String countryCode="1";

    /**
     * Trimmed text of the account field as of the last checkUserinfo call. Being static, it is
     * shared by every instance and keeps its value after the screen closes.
     */
    public static  String userphone;
    private String userpassword;

    //google
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult routes by isFacebook rather
     * than by this value.
     */
    private final int RC_SIGN_IN = 1001;

    //facebook
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Selects which handler receives onActivityResult. The Facebook entry sets it to true just
     * before the click, and the password and Google entries set it to false.
     */
    private boolean isFacebook=false;
    /**
     * Static and cleared at the start of every login request. The Facebook or Google reply path
     * sets it before calling handleLoginSuccess, so password logins see it empty.
     */
    public static String displayName;
    /**
     * Facebook profile picture URL, kept only when the server returns one; handleLoginSuccess
     * saves it only when the reply has no loginToken.
     */
    private String pciture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results go to the callback manager, which calls the callback registered in
        // initView. Every other result is parsed as a Google sign-in result.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A null result and an unsuccessful result both show the same failure toast; only a successful
     * result sends the account on to the server.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                loginSubmitGoogle(result.getSignInAccount());
            } else {
                Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Elevation is set only on API 21 and above; older versions skip the call.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area=((TextView) findViewById(R.id.fre_area));
        fre_area.setText(getResources().getText(R.string.lable_name_login));
        mUserAccountEditText = (EditText) findViewById(R.id.edt_phonenum);
        mLoginTipsTextView=(TextView)findViewById(R.id.txt_errorhint);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_login_phone=(TextView)findViewById(R.id.btn_login_phone);
        btn_login_email=(TextView)findViewById(R.id.btn_login_email);
        tv_country=(TextView)findViewById(R.id.tv_country);
        img_country=(ImageView)findViewById(R.id.img_country);
        ll_country=(LinearLayout)findViewById(R.id.ll_country);
        // A flag value of 0 means there is no drawable, so the image is left unchanged. The
        // numeric code is stored without "+", so a code of 86 shows "+86" and sets countryCode to
        // "86".
        Country country= Country.getDefaultCountry(this);
        if(country!=null){
            if(country.flag!=0)
                img_country.setImageResource(country.flag);
            tv_country.setText("+"+country.code);
            countryCode=String.valueOf(country.code);
        }

        //facebook初始化
        callbackManager = CallbackManager.Factory.create();
        // Facebook results reach the callback below only through callbackManager, which
        // onActivityResult feeds when isFacebook is true.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Guarded so that a failure while logging the user id does not stop the profile
                // fetch that follows.
                try {
                    Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Loads the Graph profile, which then drives the server login.
                getUserData();
            }

            @Override
            public void onCancel() {
                Log.d("TAG_LOG", "onCancel");
                Toast.makeText(PhoneLoginActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TAG_LOG", "onError=" + exception.toString());
                Toast.makeText(PhoneLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });

        // Clears any previous Facebook session so that the next login starts fresh.
        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e){
            e.printStackTrace();
        }

        //google初始化
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle; connection
        // failures are only logged.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                        Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                this.finish();
                break;
            // The password login clears isFacebook, validates the fields and submits only if they
            // pass. checkUserinfo fills userphone and userpassword, which loginSubmit reads.
            case R.id.btn_login:
                isFacebook = false;
                if(checkUserinfo()){
                    loginSubmit();
                }
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.btn_login_email:
                updateView(false);
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.ll_facebook:
                try {
                    LoginManager.getInstance().logOut();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Logout happens first and the flag is set before the click, so the result that
                // comes back is routed to callbackManager.
                isFacebook = true;
                loginButton.performClick();
                break;
            case R.id.ll_google:
                isFacebook = false;
                // The result returns through onActivityResult with isFacebook false and is handled
                // by handleSignInResult.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.login_button:
                // Asks only for public_profile, unlike the email permission set on the widget in
                // initView.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;
        }
    }

    /**
     * The picker is shown as a fragment tagged "country". Unlike the start-up default, a pick with
     * flag 0 clears the image, so no stale flag remains.
     */
    private void chooseCountry(){

        CountryPicker picker = CountryPicker.newInstance(null,new OnPick(){

            @Override
            public void onPick(Country country) {
                if(country.flag!=0)
                img_country.setImageResource(country.flag);
                else
                    img_country.setImageDrawable(null);
                tv_country.setText("+"+country.code);
                countryCode=String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Switches between phone and email mode. The country row is visible only in phone mode and the
     * input hint changes, while the typed text is left as it is.
     */
    private void updateView(boolean isPhone){
        this.isPhone=isPhone;
        if(isPhone){
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_phone));
        }else{
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_email));
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and returns false. The account is
     * checked against the current mode, then an empty password, then a length under 6. For
     * example, "12345" fails as too short and "123456" passes. Both modes use the same
     * account-error message.
     */
    private boolean checkUserinfo(){
        userphone=mUserAccountEditText.getText().toString().trim();
        userpassword=edt_password.getText().toString().trim();

        if (isPhone) {
            if (!StringUtil.isPhone(userphone)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            if (!StringUtil.isEmail(userphone)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (TextUtils.isEmpty(userpassword)) {
            Toast.makeText(this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userpassword.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 隐藏键盘
     */
    private void closeInputMethod() {
        // The keyboard is hidden only when a view has focus, and any exception is logged instead
        // of rethrown.
        try {
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求登录接口
     */
    private void loginSubmit() {
        Log.d("TAG_LOG", "API_LOGIN start");
        BaseRequest loginRequest;
        String API_URL;

        // Phone mode sends the number with countryCode to the phone endpoint; email mode sends
        // only the address and password to the email endpoint.
        if (isPhone) {
            loginRequest = new LoginRequest(userphone, userpassword,countryCode);

            API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN);
        } else {
            loginRequest = new LoginEmailRequest(userphone, userpassword);

            API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_EMAIL);
        }
        // Cleared so that a name from an earlier social login is not saved for this password
        // login; handleLoginSuccess then falls back to userphone.
        displayName="";


        OkHttpClientManager.postAsyn(API_URL, loginRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(LoginResponse response) {
                Log.d("TAG_LOG", "API_LOGIN response");
                // A null reply ends the flow without any message to the user.
                if (response != null) {
                    Log.d("TAG_LOG", "API_LOGIN response code ==" + response.code);
                    handleLoginSuccess(response);
                }
            }
        });

    }

    /**
     * Shared by all login paths and called only with a non-null reply. It refreshes the cached
     * profile first, for every reply, whether or not the login succeeded.
     */
    private void handleLoginSuccess(LoginResponse response){
        try {
            MyApplication.myApplication.updateUserInfo();

            //登录成功。
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code) && ((response.loginToken != null && (!TextUtils.isEmpty(response.loginToken.data) || !TextUtils.isEmpty(response.loginToken.email)))||!TextUtils.isEmpty(response.facebook_id)||!TextUtils.isEmpty(response.google_id))) {

                Toast.makeText(PhoneLoginActivity.this, response.info, Toast.LENGTH_SHORT).show();

                String token;
                // Without a loginToken the session is a social id with a prefix. A non-empty
                // facebook_id wins over google_id, so facebook_id "42" yields TAG_FB + "42".
                if (response.loginToken == null) {

                    if (TextUtils.isEmpty(response.facebook_id)) {
                        token = SharePreferencesUtil.TAG_GOOGLE + response.google_id;
                    } else {
                        token = SharePreferencesUtil.TAG_FB + response.facebook_id;
                    }
                    if(!TextUtils.isEmpty(pciture)){
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE,pciture);
                    }
                } else {
                    // The token's data wins; its email is used only when data is empty.
                    token = TextUtils.isEmpty(response.loginToken.data) ? response.loginToken.email : response.loginToken.data;
                }

                Log.d("TAG_LOG", "displayName==" + displayName);
                // Social logins save their display name. Password logins save the typed account
                // instead, and if neither applies no name is saved.
                if(!TextUtils.isEmpty(displayName)){
                    Log.d("TAG_LOG", "displayName save");
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME,displayName);
                }else if (response.loginToken != null) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, userphone);
                }

                //保存token
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
                //保存phone
                if (isPhone&&TextUtils.isEmpty(displayName)) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, userphone);
                }
                //更新token
                CloudMessage.fetchTokenToUpload();

                finish();

            } else {
                // On failure the server's info text is shown, or a generic message followed by the
                // reply code if there is none.
                if (!TextUtils.isEmpty(response.info))
                    Toast.makeText(PhoneLoginActivity.this, response.info, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_login_fail_unknown) + response.code, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the Graph API for the current token's profile. The reply is read again as JSON through
     * Gson, and the login continues only when it has a non-empty id and picture data; otherwise,
     * or on any exception, a parse-failure toast appears.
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
                            FacebookLoginResponse fbUserInfo = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                            if (fbUserInfo != null&&!TextUtils.isEmpty(fbUserInfo.id)&&fbUserInfo.picture!=null&&fbUserInfo.picture.data!=null) {
                                loginSubmitFacebook(fbUserInfo);
                            }else{
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            Log.d("TAG_LOG", "getUserData==" + e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These are the fields that loginSubmitFacebook copies into its request.
        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * getUserData has already checked picture and picture.data for null, so reading the URL here
     * is guarded. displayName and pciture are set only once a non-null reply arrives.
     */
    private void loginSubmitFacebook(FacebookLoginResponse fbUserInfo) {
        Log.d("TAG_LOG", "API_LOGIN start");
        LoginFacebookRequest fbRequest = new LoginFacebookRequest(fbUserInfo.id, fbUserInfo.email, fbUserInfo.picture.data.url,fbUserInfo.name,fbUserInfo.first_name,fbUserInfo.last_name);
        String API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_FACEBOOK);
        displayName="";
        OkHttpClientManager.postAsyn(API_URL, fbRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                try {
                    Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                }catch (Exception t){
                    t.printStackTrace();
                }
            }

            @Override
            public void onResponse(LoginResponse response) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    if (response != null) {
                        Log.d("TAG_LOG", "API_LOGIN response code ==" + response.code);
                        // Must be set before handleLoginSuccess, which decides on name, phone and
                        // picture storage from it.
                        displayName=fbRequest.facebook_name;
                        if(!TextUtils.isEmpty(fbRequest.facebook_picture)){
                            pciture=fbRequest.facebook_picture;
                        }
                        handleLoginSuccess(response);

                    } else {
                        Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the Google account id, email and display name. The display name is copied into
     * displayName only when the server replies.
     */
    private void loginSubmitGoogle(final GoogleSignInAccount account) {
        Log.d("TAG_LOG", "API_LOGIN start");
        LoginGoogleRequest googleRequest = new LoginGoogleRequest(account.getId(), account.getEmail(),account.getDisplayName());
        String API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_GOOGLE);

        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(googleRequest));
        displayName="";
        OkHttpClientManager.postAsyn(API_URL, googleRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                try {
                    Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                }catch (Exception t){
                    t.printStackTrace();
                }
            }

            @Override
            public void onResponse(LoginResponse response) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    if (response != null) {
                        Log.d("TAG_LOG", "API_LOGIN response code ==" + response.code);
                        displayName=account.getDisplayName();
                        handleLoginSuccess(response);

                    } else {
                        Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });

    }

}
