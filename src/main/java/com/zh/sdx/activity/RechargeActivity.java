/*
 * Lets a logged-in user pick a recharge amount and pay it with a saved bank card. Up to four
 * amounts come from a "|"-separated string in SharedPreferences, defaulting to 10, 5, 3 and 1.
 * They are shown on four radio buttons split across two RadioGroups whose listeners clear each
 * other, so only one stays checked and currentRechargeNumber tracks it. Submitting fetches the
 * card list. It then opens a payment dialog, sends the user to add a card, or shows the server
 * message. A payment success from the dialog or the handler sets refresh flags on
 * UserCenterActivity and RemainingActivity.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.PayResult;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Map;

public class RechargeActivity extends AppCompatActivity {

    /**
     * The two groups together act as one four-way choice; neither group alone can enforce a single
     * selection across all four buttons.
     */
    private RadioGroup group_1;
    private RadioGroup group_2;
    private RadioButton recharge_100;
    private RadioButton recharge_50;
    private RadioButton recharge_10;
    private RadioButton recharge_1;
    /**
     * Amount of the checked button; zero or less makes startRecharge refuse to proceed.
     */
    private int currentRechargeNumber;
    private BankCardListResponse.Card card;
    /**
     * Defaults used when no list is stored; index i feeds the buttons recharge_100, recharge_50,
     * recharge_10 and recharge_1 in that order.
     */
    private int[]rechargeAmount ={10,5,3,1};
    private String currencySymble;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.lable_name_recharge));
        group_1 = (RadioGroup) findViewById(R.id.group_1);
        group_2 = (RadioGroup) findViewById(R.id.group_2);

        group_1.setOnCheckedChangeListener(new OnMyManholeStateOneCheckedChangeListener());
        group_2.setOnCheckedChangeListener(new OnMyManholeStateTwoCheckedChangeListener());

        recharge_100 = findViewById(R.id.recharge_100);
        recharge_50= findViewById(R.id.recharge_50);
        recharge_10 = findViewById(R.id.recharge_10);
        recharge_1 = findViewById(R.id.recharge_1);
        // This click fires while rechargeAmount still holds the defaults, so the listener stores
        // 10 here; the amount is set again from the loaded list at the end of this method.
        recharge_100.performClick();
        currencySymble= SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if(TextUtils.isEmpty(currencySymble)){
            // Falls back to a string resource when no currency symbol is stored.
            currencySymble=getResources().getString(R.string.tag_currency_symble);
        }
        // Without a stored list the buttons keep their layout labels while still paying the
        // default amounts.
        String recharge= SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHARGE);
        if(!TextUtils.isEmpty(recharge)){
            // Splits on a literal "|"; String.split drops trailing empty pieces, so "20|50|" and
            // "20|50" both give {20, 50}.
            String[] strings= recharge.split("\\|");
            Log.d("TAG_LOG", "strings=="+ new Gson().toJson(strings));
            if(strings.length>0){
                rechargeAmount =new int[strings.length];
                for(int i=0;i<strings.length;i++){
                    try {
                        // An entry that fails to parse stays 0, so choosing its button makes
                        // startRecharge show the choose-amount toast.
                        rechargeAmount[i]=Integer.parseInt(strings[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("TAG_LOG", "rechargeAmount=="+ new Gson().toJson(rechargeAmount));
            // With more than four entries the first four are shown, as with four.
            switch (rechargeAmount.length){
                // Each count labels that many buttons from the front and hides the rest; for
                // example "20|50" labels recharge_100 and recharge_50 and hides recharge_10 and
                // recharge_1.
                case 1:
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    recharge_50.setVisibility(View.GONE);
                    break;
                case 2:
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    break;
                case 3:
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    recharge_10.setText(currencySymble+String.valueOf(rechargeAmount[2]));
                    recharge_1.setVisibility(View.GONE);
                    break;
                case 4:
                default:
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    recharge_10.setText(currencySymble+String.valueOf(rechargeAmount[2]));
                    recharge_1.setText(currencySymble+String.valueOf(rechargeAmount[3]));
                    break;
            }
        }
        // Needed because the earlier performClick stored the default first amount before the
        // stored list was read.
        currentRechargeNumber= rechargeAmount[0];
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_submit_recharge:
                startRecharge();
                break;
            // PolicyActivity titles this as the recharge protocol but loads the user protocol
            // content.
            case R.id.tv_recharge_policy: {
                Intent intent =new Intent(this, PolicyActivity.class);
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE,PolicyActivity.TAG_RECHARGE);
                startActivity(intent);
                break;
            }
        }
    }

    private class OnMyManholeStateOneCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            switch (checkId) {
                case R.id.recharge_100:
                    // Only a button that is now checked updates the amount; the other group is
                    // then cleared so its old choice drops.
                    if (recharge_100.isChecked()) {
                        currentRechargeNumber= rechargeAmount[0];
                        group_2.clearCheck();
                    }
                    break;
                case R.id.recharge_50:
                    if (recharge_50.isChecked()) {
                        currentRechargeNumber= rechargeAmount[1];
                        group_2.clearCheck();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private class OnMyManholeStateTwoCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group,  int checkId) {
            switch (checkId) {
                case R.id.recharge_10:
                    // Mirror of the first listener: indexes 2 and 3 belong to this group's
                    // buttons, and the first group is cleared.
                    if (recharge_10.isChecked()) {
                        currentRechargeNumber=rechargeAmount[2];
                        group_1.clearCheck();
                    }
                    break;
                case R.id.recharge_1:
                    if (recharge_1.isChecked()) {
                        currentRechargeNumber=rechargeAmount[3];
                        group_1.clearCheck();
                    }
                    break;
            }

        }
    }

    /**
     * Requires a stored token; without it a not-logged-in toast is shown and no request is sent.
     * Otherwise the token is posted to the card-list API and the reply decides the next step.
     */
    private void getCardList(double currentRechargeNumber) {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        BaseTokenRequest sellerRequest = new BaseTokenRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST), sellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                try {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BankCardListResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER response");
                try {
                    // A non-empty card list opens the payment dialog with the checked amount; a
                    // success callback flags both balance screens to refresh.
                    if (response !=null&&response.list != null&&response.list.size()>0) {
                        Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                        BorrowUtil borrowUtil = new BorrowUtil();
                        borrowUtil.paymentDialog(RechargeActivity.this, response, RechargeActivity.this.currentRechargeNumber, 0, false, new ApiCallback<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                UserCenterActivity.needRefresh = true;
                                RemainingActivity.needRefresh = true;
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }
                        });
                    }else if(response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT){
                        // A successful reply with no cards means a card must be added first, so
                        // the add-card screen is opened.
                        Toast.makeText(RechargeActivity.this, R.string.add_credit_card_first, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RechargeActivity.this, BankCardAddActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other reply shows the server's info text; concatenation with ""
                        // shows a null info as "null".
                        Toast.makeText(RechargeActivity.this, "" + response.info, Toast.LENGTH_SHORT).show();
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startRecharge() {
        // Rejects both no choice and an entry that parsed to 0 or a negative stored amount.
        if (currentRechargeNumber<=0) {
            Toast.makeText(this, getResources().getString(R.string.toast_choose_recharge_number), Toast.LENGTH_SHORT).show();
        } else {

            getCardList(currentRechargeNumber);
        }

    }

    /**
     * Value of msg.what that the handler acts on; other values are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created with the no-argument constructor, so it runs on the thread that constructs the
     * activity; a SDK_PAY_FLAG message carries a Map<String,String> payment result in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only the status string decides the toast; on success the same two refresh
                    // flags as the card dialog path are set.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        UserCenterActivity.needRefresh=true;
                        RemainingActivity.needRefresh =true;
                    } else {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
