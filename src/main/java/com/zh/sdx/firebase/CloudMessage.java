/*
 * Uploads the device push token, paired with the stored session token, to the androidDeviceToken
 * endpoint as a JSON POST. The push token comes from the value cached under fire_base_token, from
 * a caller, or from a fresh Firebase Messaging fetch. Every path ends in the three-argument
 * sendToken, which logs the result and forwards it to an optional callback.
 */
package com.zh.sdx.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.okhttp.Request;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.PushRequest;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class CloudMessage {
    private static final String TAG = CloudMessage.class.getSimpleName();


    /**
     * Sends whatever the messaging service last cached under this key, passing it on without any
     * check.
     */
    public static void sendToken() {
        sendToken(SharePreferencesUtil.getStringData("fire_base_token"));
    }

    public static void sendToken(String pushToken) {
        sendToken(pushToken, null);
    }

    public static void sendToken(final String pushToken, final OkHttpClientManager.ResultCallback<BaseResponse> callback) {
        // The session token is read at call time, so an upload made before login sends whatever is
        // stored at that moment.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/androidDeviceToken"),
                new PushRequest(token, pushToken),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e(TAG, "onError: ", e);
                        // The callback is optional because the one-argument overload passes null,
                        // so both branches guard it before forwarding.
                        if (callback != null) {
                            callback.onError(request, e);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        Log.d(TAG, "send token success " + pushToken);
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
    }

    public static void fetchTokenToUpload() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is uploaded and no retry is made here.
                if (!task.isSuccessful()) {
                    Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                sendToken(task.getResult());
            }
        });
    }

}
