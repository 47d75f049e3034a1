/*
 * Starts crash reporting and the Facebook SDK when the process starts, publishes the application
 * object through a static field, and keeps the signed-in user's profile in memory. updateUserInfo
 * posts the saved token to the user-info endpoint in the background and stores whatever profile
 * comes back. When that profile has an empty stripe_customer_id, it chains a second request that
 * asks the server to create one. Both requests read the token from SharePreferencesUtil at call
 * time, so they only carry a session after login has saved one.
 */
package com.zh.sdx.activity;

import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.okhttp.Request;
import com.tencent.bugly.crashreport.CrashReport;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.StripeIdResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in init during onCreate, so it is null until the application has been created;
     * other classes reach the running app through it.
     */
    public static MyApplication myApplication;
    public UserInfo userInfo;
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        // Runs after the crash reporter is set up, so a failure during SDK start-up can already be
        // reported.
        init();
    }

    /**
     * fb初始化
     */
    private void init() {
        myApplication = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    /**
     * Replaces the cached profile outright, including with null.
     */
    public void setUserInfo(UserInfo userInfo ) {
        this.userInfo = userInfo;
    }

    public void updateUserInfo(){

        // Read fresh on each call, so the request carries whichever token was saved most recently.
        String token= SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        final BaseRequest request = new BaseRequest(token);
        final String API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO);

        OkHttpClientManager.postAsyn(API_URL, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(UserInfo userInfo) {

                // The reply is stored before the check below, so a null reply also clears the
                // cached profile.
                setUserInfo(userInfo);
                try {
                    // Creation is requested only when the reply has a user object whose customer
                    // id is null or empty; a null reply or missing user skips it, and any
                    // exception raised here is dropped.
                    if (userInfo != null && userInfo.getUser() != null && TextUtils.isEmpty(userInfo.getUser().stripe_customer_id)) {
                        createStripe();
                    }

                }catch (Exception e){

                }

            }
        });

    }

    /**
     * The reply body is not read and userInfo is not refreshed afterwards; both outcomes are only
     * logged.
     */
    private void createStripe() {
        Log.d("TAG_LOG", "createStripe start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        BaseRequest request = new BaseRequest(token);
        String API_URL = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CREATE_STRIPE_ID);

        OkHttpClientManager.postAsyn(API_URL, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<StripeIdResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "createStripe onError");
            }

            @Override
            public void onResponse(StripeIdResponse stripeIdResponse) {
                Log.d("TAG_LOG", "createStripe onResponse");
            }
        });
    }


}
