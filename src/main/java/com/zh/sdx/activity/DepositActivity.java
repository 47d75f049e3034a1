/*
 * Shows the user's deposit and pays the missing amount through Alipay. Intent extras may hold a
 * price response and the user's recharge info; when both are present payment starts at once,
 * otherwise the recharge info is fetched and handleDepositInfo decides whether to pay.
 * startDeposit computes the amount, alipayRequest asks the server for a recharge order, and
 * handleAlipayRequest runs the Alipay SDK on a worker thread, which posts its result to mHandler
 * on the main thread. The needDeposit flag, set by the deposit button, lets a fetch without a
 * price extra still go on to payment using the operator's deposit.
 */
package com.zh.sdx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetRechargeInfoRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.GetRechargeInfoResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.util.PayResult;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Map;

public class DepositActivity extends AppCompatActivity {

    private TextView tv_my_deposit;

    /**
     * Extra key for a serialized GetPriceResponse; when it is present, the price's deposit sets
     * the amount to reach.
     */
    public static final String TAG_DEPOSIT_NEED = "TAG_DEPOSIT_NEED";
    /**
     * Extra key for a serialized GetRechargeInfoResponse holding the user's current deposit.
     */
    public static final String TAG_DEPOSIT_DATA = "TAG_DEPOSIT_DATA";

    /**
     * Stays false until the deposit button is tapped, so the fetch made on opening without a price
     * only displays the deposit.
     */
    private boolean needDeposit = false;
    /**
     * Marks messages that the pay thread sends to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private GetPriceResponse getPriceResponse;
    private GetRechargeInfoResponse getRechargeInfoResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView tv_area_name = findViewById(R.id.fre_area);
        tv_area_name.setText(getResources().getText(R.string.lable_name_deposit));

        tv_my_deposit = findViewById(R.id.my_deposit);
        Intent intent = getIntent();
        if (intent != null) {
            getPriceResponse = (GetPriceResponse) intent.getSerializableExtra(TAG_DEPOSIT_NEED);
        }
        //获取我的押金
        if (intent != null && (getRechargeInfoResponse = (GetRechargeInfoResponse) intent.getSerializableExtra(TAG_DEPOSIT_DATA)) != null) {
            tv_my_deposit.setText(getRechargeInfoResponse.user.deposit);
        } else {
            //刷新服务器获取
            getMyDeposit();
        }
        // With both extras, payment starts as soon as the screen opens. With only the price extra,
        // it starts after the fetch, in handleDepositInfo.
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.start_deposit:
                needDeposit = true;
                depositClick();
                break;
            default:
                break;
        }
    }

    private void getMyDeposit() {
        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO start");
        String id = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // The stored token is sent as the user id; without it, no request is made and the deposit
        // text keeps its layout value.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_RECHARGE_INFO),
                new GetRechargeInfoRequest(id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {

                    // Errors are logged and toasted, and the deposit text keeps its current value.
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(GetRechargeInfoResponse response) {
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(response));
                            handleDepositInfo(response);
                        }
                    }
                });
    }

    /**
     * The fetched response is not stored in getRechargeInfoResponse, so each later tap of the
     * deposit button without extras fetches again.
     */
    private void handleDepositInfo(GetRechargeInfoResponse response) {
        if (response.user != null && !TextUtils.isEmpty(response.user.deposit)) {
            tv_my_deposit.setText(response.user.deposit);
            // A price from the extras is enough to start payment here, even if the button was
            // never tapped.
            if (getPriceResponse != null) {
                startDeposit(getPriceResponse, response);
            } else {
                if (needDeposit) {
                    startDeposit(null, response);
                }
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
        }
    }

    private void depositClick() {
        // Both fields can be set only from the intent extras, so on a screen opened without them
        // every tap goes through a fetch.
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        } else {
            //刷新服务器获取
            getMyDeposit();
        }
    }

    /**
     * Both amounts arrive as strings except price.deposit. For example, user "0.00" and operator
     * "99" parse to 0.0 and 99.0, and the 99.0 still needed is paid through Alipay. A
     * non-numeric string lands in the catch and shows the init toast.
     */
    private void startDeposit(GetPriceResponse getPriceResponse, GetRechargeInfoResponse getRechargeInfoResponse) {
        try {
            Double user_deposit = Double.parseDouble(getRechargeInfoResponse.user.deposit);
            double need_deposit = 0;
            if (getPriceResponse != null) {
                // When a price is given it takes priority over the operator's deposit in the
                // recharge info.
                need_deposit = getPriceResponse.price.deposit;
            } else {
                need_deposit = Double.parseDouble(getRechargeInfoResponse.operator.deposit);
            }
            alipayRequest(need_deposit - user_deposit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this,
                    getResources().getString(R.string.toast_start_recharge_init), Toast.LENGTH_SHORT).show();
        }
    }

    private void alipayRequest(double price) {
        String id = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // The same token check as in getMyDeposit applies, so payment stops here when the user is
        // not logged in.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST),
                new RechargeRequest(id, 2, price, 1), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // Failures are only logged here, so the user sees no message.
                        Log.d("TAG_LOG", "API_RECHARGE_REQUEST e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(RechargeResponse response) {
                        Log.d("TAG_LOG", "API_RECHARGE_REQUEST response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_RECHARGE_REQUEST response ==" + new Gson().toJson(response));
                            handleAlipayRequest(response);
                        }
                    }
                });
    }

    private void handleAlipayRequest(RechargeResponse response) {
        // Any code other than the success constant stops here, and the toast adds the server's
        // info text to the message.
        if (!ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_start_recharge) + response.info, Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The server's recharge_no is passed as the order string, and payV2 waits for the
                // Alipay flow to end, which is why this runs on its own thread.
                Map<String, String> result = new PayTask(DepositActivity.this).payV2(response.recharge_no, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes through the handler because the views it updates may only be
                // touched on the main thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        // Shows the paid price as the new deposit, or fetches the deposit when
                        // the screen was opened without a price.
                        if (getPriceResponse != null) {
                            tv_my_deposit.setText(String.valueOf(getPriceResponse.price.deposit));
                        } else {
                            getMyDeposit();
                        }
                        //支付宝支付成功
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
