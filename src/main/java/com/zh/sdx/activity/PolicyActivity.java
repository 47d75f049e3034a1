/*
 * Shows one policy text (user, recharge or privacy) rendered as Markdown. It draws a
 * SharedPreferences copy first, then refreshes it from the protocol API, with a loading dialog
 * that stays up until text is drawn or the request fails. The intent supplies the policy type and,
 * optionally, a confirm flag. In confirm mode an agree/disagree bar is shown. Agreeing stores the
 * consent flag and opens MainActivity if none is running. Disagreeing, pressing Back or tapping
 * the arrow closes both screens and ends the process.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.PolicyRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import ru.noties.markwon.Markwon;

public class PolicyActivity extends AppCompatActivity {

    public static final String TAG_POLICY_TYPE = "TAG_POLICY_TYPE";

    /**
     * Policy type codes; each is also sent to the server and appended to the cache key, so
     * changing one changes both the request and the stored entry.
     */
    public static  final int TAG_USER = 3;
    public static final int TAG_RECHARGE= 2;
    public static final int TAG_PRAVICY= 4;

    private TextView tv_content;
    private int policyType;
    private TextView fre_area;
    private String dataPolicy;

    /**
     * Intent extra key for a boolean; when true the reader must agree or disagree before leaving.
     */
    public static final String TAG_NEED_COMFIRM = "TAG_NEED_COMFIRM";
    private boolean needConfirm =false;
    private LinearLayout ll_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initView();
        initData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In confirm mode Back goes through disagree(). That ends the process, so super.onKeyDown
        // is never reached for it.
        if (needConfirm && keyCode == KeyEvent.KEYCODE_BACK) {
            disagree();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches the action-bar arrow and the two confirm-bar buttons by view id; in confirm mode
     * the arrow counts as disagreeing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                if (needConfirm) {
                    disagree();
                } else {
                    finish();
                }
                break;
            case R.id.btn_withdrad:
                agree();
                break;
            case R.id.btn_recharge:
                disagree();
                break;
        }
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        fre_area = findViewById(R.id.fre_area);
        tv_content = findViewById(R.id.tv_content);
        ll_confirm = findViewById(R.id.ll_confirm);
        // Read before initData, so the bar visibility and the Back handling follow the same flag.
        needConfirm= getIntent().getBooleanExtra(TAG_NEED_COMFIRM,false);
        if(needConfirm){
            ll_confirm.setVisibility(View.VISIBLE);
        }
    }
    private void agree() {
        SharePreferencesUtil.saveBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM,true);
        // MainActivity is only started when its static reference is null; otherwise this screen
        // just closes.
        if(MainActivity.mainActivity==null){
            startActivity(new Intent(this,MainActivity.class));
        }
        finish();
    }

    private void disagree() {
        try {
            // Finishes this screen and MainActivity if present, then exits the process with status
            // 0; any exception along the way is swallowed.
            finish();
            if(MainActivity.mainActivity!=null){
                MainActivity.mainActivity.finish();
            }
            System.exit(0) ;
        } catch (Exception e) {
        }
    }

    private void initData() {
        try {
            // The dialog opened here is closed by updateText, onError or the empty-response
            // branch.
            DialogUtil.showDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        policyType =getIntent().getIntExtra(TAG_POLICY_TYPE,0);
        // A missing or non-positive type only shows a toast; loading continues with the title
        // unset and type 0 used for the cache key and request.
        if(policyType<=0){
            Toast.makeText(this, this.getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();

        }
        switch (policyType){
            case TAG_USER:
                fre_area.setText(getResources().getText(R.string.lable_name_user_protocol));
                break;
            case TAG_RECHARGE:
                // Recharge shares the user protocol content: type 2 becomes 3 for the cache key
                // and request, while the title still names the recharge protocol.
                policyType=TAG_USER;
                fre_area.setText(getResources().getText(R.string.lable_name_recharge_protocol2));
                break;
            case TAG_PRAVICY:
                fre_area.setText(getResources().getText(R.string.lable_name_pravice_policy));
                break;
        }

        // A cached copy is drawn at once and later overwritten by the network result; type 3 reads
        // the key TAG_POLICY followed by "3".
        dataPolicy= SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_POLICY+policyType);
        if(!TextUtils.isEmpty(dataPolicy)){
            updateText(dataPolicy);
        }
        getPolicyAbout();
    }

    private void updateText(String s) {
        Log.d("TAG_LOG", "updateText" + dataPolicy);
        try {
            // Parse failures are only logged, and the dialog is closed either way.
            Markwon.setMarkdown(tv_content, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DialogUtil.closeDialog();
        } catch (Exception e) {
        }
    }


    private void getPolicyAbout() {
        Log.d("TAG_LOG", "API_PROTOCOL start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_PROTOCOL), new PolicyRequest(policyType), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_PROTOCOL e ==" + e.getMessage());
                try {
                    DialogUtil.closeDialog();
                    Toast.makeText(PolicyActivity.this, PolicyActivity.this.getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d("TAG_LOG", "API_PROTOCOL response");
                if (!TextUtils.isEmpty(response)) {
                    Log.d("TAG_LOG", "API_PROTOCOL response ==" + response);
                    // Turns literal backslash-r-backslash-n sequences in the text into <br> before
                    // caching and rendering.
                    String content = response.replace("\\r\\n", "<br>");
                    // Replaces the cache entry for this type, so the next visit shows it before
                    // the request returns.
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_POLICY+policyType,content);
                    updateText(content);
                } else {
                    try {
                        DialogUtil.closeDialog();
                        Toast.makeText(PolicyActivity.this, PolicyActivity.this.getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


}
