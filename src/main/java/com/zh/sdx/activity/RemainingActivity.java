/*
 * Shows the signed-in user's balance and lets them go on to recharge. The balance comes from a
 * string extra on the launching intent. When that extra is absent or empty, it comes from an
 * asynchronous balance-and-deposit request sent with the stored token. The request's callback
 * passes the result to handleMoneyInfo, which writes it into tv_my_balance. The static needRefresh
 * flag lets onResume repeat that request, and onCreate clears it after the first load.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetBalanceAndDepositRequest;
import com.zh.sdx.net.bean.response.GetBalanceAndDepositResponse;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * 我的余额页面
 */
public class RemainingActivity extends AppCompatActivity {

    /**
     * Intent extra key for a ready-made balance string; when it is supplied, the screen shows it
     * without a network call.
     */
    public static final String TAG_MY_BALANCE = "TAG_MY_BALANCE";
    private TextView tv_my_balance;
    private String myBalance;

    /**
     * Static, so every instance shares it and other classes can set it. Here it is read only in
     * onResume and cleared only in onCreate, so once it is true each resume refetches until a new
     * instance is created.
     */
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining);

        initView();
        initData();
        // Cleared after initData so that the onResume following onCreate does not send a second
        // request on top of any fetch initData already started.
        needRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 需要时重新拉取余额
        if (needRefresh) {
            getMoney();
        }
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_remaining));
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
        TextView user_name = (TextView) findViewById(R.id.user_name);
        // The saved currency string replaces the user_name text only when it is non-empty;
        // otherwise the layout's text stays.
        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            user_name.setText(currency);
        }
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            myBalance = intent.getStringExtra(TAG_MY_BALANCE);
        }
        // A missing extra (getStringExtra gives null) or an empty one falls back to fetching the
        // balance from the server.
        if (!TextUtils.isEmpty(myBalance)) {
            tv_my_balance.setText(myBalance);
        } else {
            getMoney();
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_start_recharge:
                Intent intent = new Intent(RemainingActivity.this, RechargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 拉取余额或押金等情况
     */
    private void getMoney() {
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token no request is sent; the user sees the not-logged-in toast and the
        // balance view keeps its current text.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_BALANCE_AND_DEPOSIT), getBalanceAndDepositRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                // Any exception from showing the toast is swallowed, so a network failure never
                // propagates out of the callback.
                try {
                    Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(GetBalanceAndDepositResponse response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                    handleMoneyInfo(response);
                } else {
                    try {
                        Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    /**
     * 处理请求后的数据
     */
    private void handleMoneyInfo(GetBalanceAndDepositResponse response) {
        try {
            // A null or empty balance counts as unparsable: a toast is shown and the previous
            // balance text is left as it was.
            if (TextUtils.isEmpty(response.balance)) {
                Toast.makeText(this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                return;
            }
            tv_my_balance.setText(response.balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
