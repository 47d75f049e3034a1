/*
 * Shows which Facebook, Google, email and phone identities are linked to the signed-in user, and
 * lets the user link or unlink them. onResume calls refreshInfo, which fills each row from the
 * user cached on MyApplication and fetches that user from the server when reading it throws.
 * onClick either starts a Facebook or Google sign-in or posts an unbind request through
 * unbindThirdPary. Sign-in results come back through onActivityResult to the registered Facebook
 * callback or to handleSignInResult, and both of those hand the identity to bindThirdParty. After
 * a bind or unbind succeeds, the cached user is patched in place and refreshInfo runs again, so
 * the screen changes without a refetch.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UnbindFacebookRequeset;
import com.zh.sdx.bean.UnbindGoogleRequeset;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Collections;

import org.json.JSONObject;

public class BindingActivity extends AppCompatActivity {

    /**
     * Right-hand labels of the email, Facebook and Google rows; refreshInfo writes either the
     * linked value or the account_link text into them.
     */
    private TextView mRightEmail;
    private TextView mRightFacebook;
    private TextView mRightGoogle;
    private boolean isPhoneUser = false;
    private boolean isBinded = false;
    /**
     * Used only to build the Google sign-in intent in onClick; enableAutoManage ties its
     * connection to this activity's lifecycle.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        initView();
    }

    /**
     * Sets up the custom action bar, binds the row views, registers the Facebook callback and
     * builds the Google client. It runs in onCreate, before the first onResume, so refreshInfo
     * always finds these views assigned.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView tag = findViewById(R.id.fre_area);
        tag.setText(getResources().getText(R.string.lable_name_account_binding));

        tv_phone = findViewById(R.id.tv_phone);
        mRightEmail = findViewById(R.id.rightTextEmail);
        mRightFacebook = findViewById(R.id.rightTextFacebook);
        mRightGoogle = findViewById(R.id.rightTextGoogle);

        initFaceBook();

        // Asks for id, profile and email, so the returned account can supply getId, getEmail and
        // getDisplayName for LoginGoogleRequest in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Connection failures are only logged; nothing here retries or tells the
                        // user.
                        Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * For each of Facebook, Google, email and mobile, shows the cached value when it is non-null
     * and non-empty, and the account_link string otherwise. Any exception while reading, such as
     * userInfo or its user not being loaded yet, drops into the catch. That branch fetches the
     * user with the stored token, caches it and calls refreshInfo again, so an exception on that
     * second pass starts another fetch.
     */
    private void refreshInfo() {
        try {
            UserInfo.UserBean userBean = MyApplication.myApplication.userInfo.getUser();
            // The row counts as linked by facebook_id but displays facebook_name, so a cached id
            // with an empty name shows blank text.
            if (userBean.getFacebook_id() != null && !userBean.getFacebook_id().isEmpty()) {
                mRightFacebook.setText(userBean.getFacebook_name());
            } else {
                mRightFacebook.setText(R.string.account_link);
            }
            if (userBean.getGoogle_id() != null && !userBean.getGoogle_id().isEmpty()) {
                mRightGoogle.setText(userBean.getGoogle_display_name());
            } else {
                mRightGoogle.setText(R.string.account_link);
            }
            if (userBean.getEmail() != null && !userBean.getEmail().isEmpty()) {
                mRightEmail.setText(userBean.getEmail());
            } else {
                mRightEmail.setText(R.string.account_link);
            }
            if (userBean.getMobile() != null && !userBean.getMobile().isEmpty()) {
                tv_phone.setText(userBean.getMobile());
            } else {
                tv_phone.setText(R.string.account_link);
            }
        } catch (Exception e) {
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO), new BaseRequest(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(final UserInfo userInfo) {
                    // Caches the fetched user before redrawing, because the recursive refreshInfo
                    // reads only from MyApplication.
                    MyApplication.myApplication.setUserInfo(userInfo);
                    refreshInfo();
                }

            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so the rows follow the cached user when this screen is returned
        // to.
        refreshInfo();
    }

    /**
     * Creates the CallbackManager that onActivityResult forwards Facebook results to, and
     * registers the login callback. On success it asks the Graph API for the current user's
     * profile and parses the raw JSON with Gson. It binds only when the id and the picture data
     * are present; otherwise it shows a parse-failure toast.
     */
    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Log.d("TAG", "onSuccess");
                // Uses the access token that the login which just succeeded has made current.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.d("TAG_LOG", "response=" + response.toString());
                                // Parses response.getJSONObject() rather than the object argument;
                                // the FacebookLoginResponse fields read below correspond to the
                                // fields requested in the parameters.
                                FacebookLoginResponse facebookLoginResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                                if (facebookLoginResponse != null && !TextUtils.isEmpty(facebookLoginResponse.id) && facebookLoginResponse.picture != null && facebookLoginResponse.picture.data != null) {
                                    // picture.data.url is read only after the null checks on
                                    // picture and picture.data in the condition above.
                                    LoginFacebookRequest request = new LoginFacebookRequest(facebookLoginResponse.id, "2", facebookLoginResponse.picture.data.url, facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);
                                    bindThirdParty(request);
                                } else {
                                    Toast.makeText(BindingActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The Graph call returns only these fields; id, name, picture, first_name and
                // last_name are the ones passed into LoginFacebookRequest.
                parameters.putString("fields", "id,name,picture,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled or failed Facebook login is only logged and shows nothing on screen.
                Log.d("TAG", "onCancel");
            }

            @Override
            public void onError(FacebookException improve) {
                Log.d("TAG", "onError " + improve.getLocalizedMessage());
            }

        });
    }


    /**
     * Passed to startActivityForResult for Google sign-in; onActivityResult does not compare it
     * and routes by isFacebook instead.
     */
    private static final int RC_SIGN_IN = 1001;
    /**
     * Set by the Facebook and Google branches of onClick before either sign-in starts;
     * onActivityResult reads it to pick the handler, so whichever provider was tapped last
     * receives the next result.
     */
    private boolean isFacebook;
    private CallbackManager callbackManager;
    private TextView tv_phone;

    /**
     * On success, builds a LoginGoogleRequest from the account's id, email and display name and
     * binds it. A null result and a failed result both show the same fixed toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                LoginGoogleRequest requestGmail = new LoginGoogleRequest(acct.getId(), acct.getEmail(), acct.getDisplayName());
                bindThirdParty(requestGmail);
            } else {
                Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts either request type as JSON to the binding endpoint. The runtime type of request
     * decides which cached fields are set: the Facebook id and name, or the Google id and display
     * name. Both the success constant and code 2 count as bound. Every response toasts the
     * server's info text, including rejected ones.
     */
    private void bindThirdParty(final Object request) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResponse response) {
                // Any other code leaves the cached user untouched and only shows response.info.
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT || response.code == 2) {
                    if (request instanceof LoginFacebookRequest) {
                        MyApplication.myApplication.userInfo.getUser().setFacebook_id(((LoginFacebookRequest) request).facebook_id);
                        MyApplication.myApplication.userInfo.getUser().setFacebook_name(((LoginFacebookRequest) request).facebook_name);
                    } else if (request instanceof LoginGoogleRequest) {
                        MyApplication.myApplication.userInfo.getUser().setGoogle_id(((LoginGoogleRequest) request).google_id);
                        MyApplication.myApplication.userInfo.getUser().setGoogle_display_name(((LoginGoogleRequest) request).google_display_name);
                    }
                    refreshInfo();
                }
                Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Handles row clicks by view id. The stored token is read once at the start, and its TAG_FB
     * and TAG_GOOGLE markers decide which rows are blocked with the unable_unbind dialog.
     */
    public void onClick(View view) {
        String userPhone;
        Context context = this;
        String tag = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.layout_bind_facebook:
                // A token containing TAG_FB stops both binding and unbinding Facebook here, and
                // shows only an info dialog.
                if (tag.contains(SharePreferencesUtil.TAG_FB)) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                    return;
                }
                isFacebook = true;
                // With no current access token, logOut clears any leftover LoginManager state
                // before the fresh login below.
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logOut();
                }
                // Already linked: a confirmation dialog unbinds using the cached Facebook id. The
                // confirm action sits on the negative button and cancel on the positive one.
                if (MyApplication.myApplication.userInfo.getUser().getFacebook_id() != null && !MyApplication.myApplication.userInfo.getUser().getFacebook_id().isEmpty()) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unbind_account_tip)
                            .setNegativeButton(R.string.ok, (dialog, which) -> {
                                UnbindFacebookRequeset unbindFacebookRequeset = new UnbindFacebookRequeset(MyApplication.myApplication.userInfo.getUser().getFacebook_id());
                                unbindThirdPary(unbindFacebookRequeset);
                            }).setPositiveButton(R.string.lable_name_cancel, (dialog, which) -> {
                    }).show();
                } else {
                    // Only public_profile is requested; the result comes back through
                    // onActivityResult into callbackManager, because isFacebook was set to true
                    // above.
                    LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                }
                break;
            case R.id.layout_bind_google:
                if (tag.contains(SharePreferencesUtil.TAG_GOOGLE)) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                isFacebook = false;
                // Already linked: confirm, then unbind with the cached Google id. The return skips
                // the sign-in below even when the dialog is cancelled.
                if (MyApplication.myApplication.userInfo.getUser().getGoogle_id() != null && !MyApplication.myApplication.userInfo.getUser().getGoogle_id().isEmpty()) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unbind_account_tip)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    UnbindGoogleRequeset googleRequeset = new UnbindGoogleRequeset(MyApplication.myApplication.userInfo.getUser().getGoogle_id());
                                    unbindThirdPary(googleRequeset);
                                }
                            }).setPositiveButton(R.string.lable_name_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }

                // Signs out of any earlier Google account first, so a previous account is not
                // reused without asking, and starts sign-in only after signOut completes.
                GoogleSignInClient client = GoogleSignIn.getClient(BindingActivity.this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
                client.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The intent comes from mGoogleApiClient, built in initView, not from
                        // client; its result reaches onActivityResult, where isFacebook is false.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
                break;
            case R.id.layout_bind_email:
                userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                // Email is blocked only when the token carries neither social marker and no phone
                // is stored. Otherwise BindEmailActivity is started with 2 when the cached user
                // has an email and 1 when not.
                if (!tag.contains(SharePreferencesUtil.TAG_GOOGLE) && !tag.contains(SharePreferencesUtil.TAG_FB) && TextUtils.isEmpty(userPhone)) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                if (MyApplication.myApplication.userInfo.getUser().getEmail() != null && !MyApplication.myApplication.userInfo.getUser().getEmail().isEmpty()) {
                    BindEmailActivity.start(context, 2);
                } else {
                    BindEmailActivity.start(context, 1);
                }
                break;
            case R.id.btn_bind_phone:
                userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                Log.d("TAG", "userPhone " + userPhone);
                // A stored phone blocks this flow entirely. Otherwise TYPE_UNBIND or TYPE_BIND is
                // chosen from whether the cached user has a mobile.
                if(!TextUtils.isEmpty(userPhone)) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                if (MyApplication.myApplication.userInfo.getUser().getMobile() != null && !MyApplication.myApplication.userInfo.getUser().getMobile().isEmpty()) {
                    BindPhoneActivity.start(context, BindPhoneActivity.TYPE_UNBIND);
                } else {
                    BindPhoneActivity.start(context, BindPhoneActivity.TYPE_BIND);
                }
                break;
        }
    }

    /**
     * Posts the unbind request and, on the success constant only, clears the matching cached id
     * and name to empty strings before redrawing. refreshInfo treats an empty string as unlinked,
     * so the row goes back to account_link. Any request that is not an UnbindFacebookRequeset
     * clears the Google fields.
     */
    private void unbindThirdPary(BaseRequest request) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    if (request instanceof UnbindFacebookRequeset) {
                        MyApplication.myApplication.userInfo.getUser().setFacebook_name("");
                        MyApplication.myApplication.userInfo.getUser().setFacebook_id("");

                    } else {
                        MyApplication.myApplication.userInfo.getUser().setGoogle_display_name("");
                        MyApplication.myApplication.userInfo.getUser().setGoogle_id("");

                    }
                    refreshInfo();
                }
                Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by isFacebook rather than by requestCode, so every result this activity receives
        // goes to the provider chosen by the last click.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
