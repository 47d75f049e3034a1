/*
 * Shows the about page for the app: the version name from the package manager, plus a logo and an
 * introduction text. The logo and introduction are first filled from values cached in
 * SharePreferencesUtil, then refreshed by an asynchronous JSON POST to the about-platform
 * endpoint. When the response's operator logo or introduction is non-empty, it is saved back under
 * the same cache keys and applied to the views, so the next opening shows it before the request
 * returns. Two text links open PolicyActivity, each with a different policy-type extra.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.AboutPlatformResponse;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * 关于我们
 */

public class AboutUsActivity extends AppCompatActivity {
    private TextView tv_app_version;
    private ImageView img_logo;
    private TextView tv_introduce;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_about_us);
        initView();
        // initData must follow initView because updateLogo, called from the network callback,
        // writes to img_logo and tv_introduce, which initView assigns.
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //去掉Toolbar的阴影
            getSupportActionBar().setElevation(0);
        }

        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_about_us));
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // A version name such as 2.7.2 is shown as "V2.7.2".
        tv_app_version.setText("V"+packageName(this));

        img_logo = (ImageView)findViewById(R.id.img_logo);
        // The cached URL is the one updateLogo stored after an earlier response; while it is
        // empty, the layout's own image stays.
        String strLogo = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_LOGO);
        if(!TextUtils.isEmpty(strLogo)){
            try {
                // Any exception thrown while starting the Glide load is caught and ignored, so the
                // view keeps its current image.
                Glide.with(this).load(strLogo).into(img_logo);
            }catch (Exception e){
            }
        }

        tv_introduce = (TextView)findViewById(R.id.tv_introduce);
        String strIntroduce = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_INTRODUCE);
        if(!TextUtils.isEmpty(strIntroduce)){
            tv_introduce.setText(strIntroduce);
        }

    }

    private void initData() {
        Log.d("TAG_LOG", "API_ABOUT_PLATFORM start");
        // A BaseRequest with no fields set is sent as the JSON body.
        BaseRequest request = new BaseRequest();
        String resultUrl = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_ABOUT_PLATFORM);
        OkHttpClientManager.postAsyn(resultUrl, request, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<AboutPlatformResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The failure is only logged, so the cached logo and introduction shown by
                        // initView stay on screen.
                        Log.d("TAG_LOG", "API_ABOUT_PLATFORM e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(AboutPlatformResponse response) {
                        Log.d("TAG_LOG", "API_ABOUT_PLATFORM response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_ABOUT_PLATFORM response ==" + new Gson().toJson(response));

                            updateLogo(response);
                        }
                    }
                });
    }

    /**
     * The logo and the introduction are checked separately, so a response with a logo but an empty
     * introduce updates only the logo. Each value is cached before it is displayed, so initView
     * can show it on the next launch.
     */
    private void updateLogo(AboutPlatformResponse response){
        if(response.operator!=null
                && !TextUtils.isEmpty(response.operator.logo)){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_LOGO, response.operator.logo);
            try {
                Glide.with(this).load(response.operator.logo).into(img_logo);
            }catch (Exception e){
            }
        }

        if(response.operator!=null
                && !TextUtils.isEmpty(response.operator.introduce)){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_INTRODUCE, response.operator.introduce);
            tv_introduce.setText(response.operator.introduce);
        }
    }


    /**
     * Acts on the id of the clicked view; any id not listed here does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.tv_user: {
                Intent intent = new Intent(AboutUsActivity.this, PolicyActivity.class);
                // PolicyActivity reads TAG_POLICY_TYPE to pick its content; tv_user sends TAG_USER
                // and tv_pravicy sends TAG_PRAVICY.
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_USER);
                startActivity(intent);
            }
            break;
            case R.id.tv_pravicy:{
                Intent intent = new Intent(AboutUsActivity.this, PolicyActivity.class);
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_PRAVICY);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Reads the versionName of the app's own package. If the lookup throws NameNotFoundException,
     * it returns null, and initView then shows that after the "V".
     */
    public static String packageName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


}
