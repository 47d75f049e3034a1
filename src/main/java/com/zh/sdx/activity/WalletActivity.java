/*
 * Shows the wallet screen: it fetches the user's balance and deposit from the server and sends
 * taps on wallet entries to other screens. onCreate calls initView, which sets up the action bar,
 * finds the two amount views and then calls getMoney. getMoney posts an asynchronous JSON request,
 * and its callback passes the response to handleMoneyInfo, which fills the views and stores the
 * balance. onClick reads that stored balance, so a tap before the response arrives opens the
 * balance screen without it.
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
 *  WalletActivity
 *   钱包页面
 */
public class WalletActivity extends AppCompatActivity {
    private TextView tv_my_deposit;//押金
    private TextView tv_my_balance;//余额
    /**
     * Null until a response with a non-empty balance arrives; onClick forwards it only when it is
     * set.
     */
    private String myBalance;//余额
    private String myDeposit;//押金

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    private void initView() {
        //自定义ActionBar 布局,引入
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Clears the action bar shadow, so the custom bar sits flat on the page; this is applied
        // only on API 21 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView title_txt = (TextView) findViewById(R.id.fre_area);
        title_txt.setText(getResources().getText(R.string.activity_name_wallet));
        tv_my_deposit = (TextView) findViewById(R.id.tv_my_deposit);
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
        // Must run after the two amount views are found, because the response handler writes
        // straight into them.
        getMoney();
    }

    /**
     * Dispatches on the tapped view's id. Screen-opening cases only build an Intent, and the
     * single start call below launches it, so each case stays small. The coupon and month card
     * entries only show a toast, and the back arrow closes this screen.
     */
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_balance:// 余额
                intent = new Intent(this, RemainingActivity.class);
                if (!TextUtils.isEmpty(myBalance)) {
                    intent.putExtra(RemainingActivity.TAG_MY_BALANCE, myBalance);
                }
                break;
            case R.id.ll_deposit:// 押金
                intent = new Intent(this, DepositActivity.class);
                break;
            case R.id.ll_cards: // 银行卡
                intent = new Intent(this, BankCardListActivity.class);
                break;
            case R.id.ll_coupon:// 优惠券
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_month_card:// 我的月卡
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    // 获取余额和押金
    private void getMoney() {
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        // With no stored token, no request is sent; the amounts keep their layout text and only a
        // not-logged-in toast appears.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_BALANCE_AND_DEPOSIT), getBalanceAndDepositRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetBalanceAndDepositResponse response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                // A null response is ignored without any message.
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                    handleMoneyInfo(response);
                }
            }
        });
    }

    private void handleMoneyInfo(GetBalanceAndDepositResponse response) {
        // Only the balance is checked; an empty balance counts as a parse failure, and then
        // neither amount is updated.
        if (TextUtils.isEmpty(response.balance)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        tv_my_balance.setText(response.balance);
        tv_my_deposit.setText(response.deposit);
        // Kept so onClick can pass the balance to the balance screen without fetching it again.
        myBalance = response.balance;
        myDeposit = response.deposit;
    }
}
