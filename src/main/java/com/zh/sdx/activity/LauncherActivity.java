/*
 * Starts the app by asking the server for the user's profile with the stored token and keeping it
 * in the application object if it arrives. After one second it opens MainActivity and closes
 * itself. A network failure takes the same path, just without storing a profile.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页面
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO),
                new BaseRequest(token),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        launch();
                    }

                    @Override
                    public void onResponse(UserInfo userInfo) {
                        MyApplication.myApplication.setUserInfo(userInfo);
                        launch();
                    }
                });
    }



    /**
     * The timer fires once after 1000 ms on its own thread. cancel ends that thread, and the
     * activity change is moved to the UI thread.
     */
    private void launch() {
        SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM);
        LoginUtil.isLogined();
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() { // TimerTask是个抽象类,实现了Runnable接口,所以直接new他的实例,并实现run方法

                    @Override
                    public void run() { // run在另一个线程中运行.
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // When the launch intent has an orderId, all its extras are copied
                                // to MainActivity.
                                if (LauncherActivity.this.getIntent().getStringExtra("orderId") != null) {
                                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                                    intent.putExtras(LauncherActivity.this.getIntent());
                                    startActivity(intent);
                                    finish();
                                }else {
                                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        });

                    }

                }, 1000);
    }


}
