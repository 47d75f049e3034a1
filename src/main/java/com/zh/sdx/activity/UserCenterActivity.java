/*
 * Shows the signed-in user's balance, deposit, name, avatar, currency and service phone, and
 * routes taps to the account screens. onCreate first builds the views from values cached in
 * SharePreferencesUtil, then requests user info and recharge info with the stored token. The
 * user-info reply fills the balance and deposit texts and is kept in getUserInfoResponse, which
 * the withdraw, remaining and contact taps read. The static needRefresh flag makes onResume reload
 * user info. Logging out signs out of Google and Facebook, clears the cached login keys and
 * finishes the activity half a second later.
 */
package com.zh.sdx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetRechargeInfoRequest;
import com.zh.sdx.net.bean.requst.GetUserInfoRequest;
import com.zh.sdx.net.bean.response.GetRechargeInfoResponse;
import com.zh.sdx.net.bean.response.GetUserInfoResponse;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.uiPlugin.CircleButton;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends AppCompatActivity {
    private TextView tv_my_balance;
    private TextView tv_my_deposit;
    /**
     * Set only by handleUserInfo, after a reply passes its checks. It is null until then, and the
     * withdraw button turns that null into a toast.
     */
    private GetUserInfoResponse getUserInfoResponse;
    private CircleButton user_icon;
    private TextView user_name;
    private TextView tv_tel;
    /**
     * Public and static, so any code with access can set it. onCreate clears it, and while it is
     * true every onResume reloads user info. Nothing here sets it back to false after such a
     * reload.
     */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initView();
        initData();
        // Cleared after initData, so the onResume that follows creation doesn't send a second
        // user-info request.
        needRefresh = false;
        // Its reply only saves preferences. tv_currency_symbol was already set from the cached
        // value in initView, so a newly saved currency shows only the next time this screen is
        // created.
        getRechargeInfo();
    }

    private void getRechargeInfo() {
        Log.d("TAG_LOG","API_GET_RECHARGE_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token nothing is sent and no message is shown, unlike getUserInfo.
        if (TextUtils.isEmpty(token))
            return;
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_RECHARGE_INFO),
                new GetRechargeInfoRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        Log.d("TAG_LOG","API_GET_RECHARGE_INFO e =="+e.getMessage());
                    }

                    @Override
                    public void onResponse(GetRechargeInfoResponse response) {
                        Log.d("TAG_LOG","API_GET_RECHARGE_INFO response");
                        if (response != null) {
                            Log.d("TAG_LOG","API_GET_RECHARGE_INFO response =="+new Gson().toJson(response));
                            handleDepositInfo(response);
                        }
                    }
                });
    }

    /**
     * The currency symbol is saved only when a prepaid amount is present. Example: prepaidamount "
     * 20 " with currency_symbol "$" saves "20" and "$". An empty prepaidamount saves neither, even
     * when a symbol is present.
     */
    private void handleDepositInfo(GetRechargeInfoResponse response) {
        if(response.operator != null && !TextUtils.isEmpty(response.operator.prepaidamount)){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_RECHARGE, response.operator.prepaidamount.trim());
            if(!TextUtils.isEmpty(response.operator.currency_symbol)){
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY,response.operator.currency_symbol.trim());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh)
            getUserInfo();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.app_name));

        tv_my_balance = findViewById(R.id.tv_my_balance);
        tv_my_deposit = findViewById(R.id.tv_my_deposit);
        user_name = findViewById(R.id.user_name);
        // The TAG_NAME value is read into userPhone and shown as the user name. An empty value
        // leaves the layout's own text.
        String userPhone =SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME);
        Log.d("TAG_LOG","userPhone=="+userPhone);
        if (!TextUtils.isEmpty(userPhone))
            user_name.setText(userPhone);
        user_icon = findViewById(R.id.user_icon);
        String url = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PICTURE);
        if (!TextUtils.isEmpty(url)) {
            // Exceptions thrown while setting up the Glide load are caught and printed, and the
            // icon is left as inflated.
            try {
                Glide.with(this).load(url).into(user_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TextView tv_currency_symbol = findViewById(R.id.tv_currency_symbol);
        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            tv_currency_symbol.setText(currency);
        }

        tv_tel = findViewById(R.id.tv_tel);
        // A service phone cached on MainActivity.helpListResponse is reused. Otherwise it is
        // fetched, and a non-empty reply is both cached there and shown. A failed or empty fetch
        // leaves the field blank, which makes the ll_tel tap do nothing.
        if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
            tv_tel.setText(MainActivity.helpListResponse.servicephone);
        } else {
            ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
                @Override
                public void onResponse(HelpListResponse response) {
                    if (response != null && !TextUtils.isEmpty(response.servicephone)) {
                        MainActivity.helpListResponse = response;
                        tv_tel.setText(MainActivity.helpListResponse.servicephone);
                    }
                }

                @Override
                public void onError(int requestCode, String msg) {

                }
            });
        }
    }

    private void initData() {
        getUserInfo();
    }

    /**
     * One handler covers every clickable id. intent is created up front and given a target class
     * per case, while the contact, back-office and cards cases build their own intents.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_recharge:
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_withdrad:
                // Withdraw needs the balance from a reply that passed handleUserInfo. Before that,
                // a toast is shown and nothing opens.
                if (getUserInfoResponse == null) {
                    Toast.makeText(this, getResources().getString(R.string.toast_balance_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, WithdrawActivity.class);
                intent.putExtra(WithdrawActivity.TAG_MY_BALANCE, getUserInfoResponse.user.balance);
                startActivity(intent);
                break;
            case R.id.ll_deposit:
                intent.setClass(this, DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_borrow_history:
                intent.setClass(this, BorrowHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_remaining:
                intent.setClass(this, RemainingActivity.class);
                // Remaining opens even without user info, just without the balance extra.
                if (getUserInfoResponse != null) {
                    intent.putExtra(RemainingActivity.TAG_MY_BALANCE, getUserInfoResponse.user.balance);
                }
                startActivity(intent);
                break;
            case R.id.ll_how_to_use:
                intent.setClass(this, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_binding:
                intent.setClass(this, BindingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_contack_us:
                // If user info hasn't loaded, reading getUserInfoResponse.operator throws a
                // NullPointerException. The catch prints it, and ContactUsActivity doesn't open.
                try {
                    Intent intent3 = new Intent(this, ContactUsActivity.class);
                    intent3.putExtra(ContactUsActivity.TAG_CONTACTS, getUserInfoResponse.operator);
                    startActivity(intent3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_help:
                intent.setClass(this, CustomerServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_houtai:
                // A null anywhere in the MyApplication chain throws inside the try. The exception
                // is printed and the page isn't opened.
                try {
                    Intent intent2 = new Intent(this, WebViewPayActivity.class);
                    intent2.putExtra(WebViewPayActivity.TAG_URL, MyApplication.myApplication.userInfo.getUser().getHoutai_url());
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_lougout:
                // showDialog takes the positive label, the negative label and the title, in that
                // order. Here they are confirm, cancel and the logout label followed by a question
                // mark.
                showDialog(getResources().getString(R.string.lable_name_confirm), getResources().getString(R.string.lable_name_cancel),
                        getResources().getString(R.string.lable_name_logout) + "?");
                break;
            case R.id.ll_cards:
                startActivity(new Intent(this,BankCardListActivity.class));
                break;
            case R.id.ll_tel:
                // The shown number is dialed only when it is non-empty, and Helper.callPhone gets
                // the text exactly as displayed.
                if (!TextUtils.isEmpty(tv_tel.getText().toString()))
                    Helper.callPhone(this, tv_tel.getText().toString());
                break;
        }
    }

    /**
     * Unlike getRechargeInfo, a missing token shows a not-logged-in toast. Every toast here sits
     * in a try block, whose exception is printed or dropped.
     */
    private void getUserInfo() {
        Log.d("TAG_LOG","API_GET_USER_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            try {
                Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO),
                new GetUserInfoRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetUserInfoResponse>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        Log.d("TAG_LOG","API_GET_USER_INFO e =="+e.getMessage());
                        try {
                            Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onResponse(GetUserInfoResponse getUserInfoResponse) {
                        Log.d("TAG_LOG","API_GET_USER_INFO response");
                        if (getUserInfoResponse != null) {
                            Log.d("TAG_LOG","API_GET_USER_INFO response =="+new Gson().toJson(getUserInfoResponse));
                            handleUserInfo(getUserInfoResponse);
                        } else {
                            try {
                                Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    private void handleUserInfo(GetUserInfoResponse getUserInfoResponse) {
        try {
            // A reply is rejected when user is null or deposit is empty. A parse-failure toast
            // shows, and the field and texts keep their earlier values. balance itself isn't
            // checked.
            if (getUserInfoResponse.user == null || TextUtils.isEmpty(getUserInfoResponse.user.deposit)) {
                Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            this.getUserInfoResponse = getUserInfoResponse;
            tv_my_balance.setText(getUserInfoResponse.user.balance);
            tv_my_deposit.setText(getUserInfoResponse.user.deposit);

            // The mobile number is cached as the bound phone unless it is empty or the literal
            // text null or NULL. Those cases leave the previously cached value in place.
            if (!TextUtils.isEmpty(getUserInfoResponse.user.mobile) && !TextUtils.equals(getUserInfoResponse.user.mobile, "null") && !TextUtils.equals(getUserInfoResponse.user.mobile, "NULL")) {
                Log.d("TAG_LOG", "mobile==" + getUserInfoResponse.user.mobile);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, getUserInfoResponse.user.mobile);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the logout confirmation. Any exception while building or showing it is swallowed, and
     * then no dialog appears.
     */
    public void showDialog(String type, String message, String continueText) {
        try {
            new AlertDialog.Builder(this).setTitle(continueText).setPositiveButton(type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirm runs the logout steps in order. Google sign-out starts
                    // asynchronously, the dialog closes and the Facebook login is cleared. Then
                    // the token, phone, picture, name and bound-phone keys are set to null. The
                    // recharge and currency keys stay as saved.
                    signOut();
                    dialog.dismiss();
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
                    Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_name_logoutz_success), Toast.LENGTH_SHORT).show();
                    // finish runs 500 ms later. TimerTask runs on a background thread, so finish
                    // is posted back with runOnUiThread. The timer ends with its one task.
                    final java.util.Timer timer = new java.util.Timer();
                    timer.schedule(
                            new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    UserCenterActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            },
                            500
                    );
                }
            }).setNegativeButton(message, new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog and keeps every cached value.
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a client from the default sign-in options plus email and starts its sign-out. The
     * completion listener is scoped to this activity and does nothing, so logout never waits for
     * it. finish follows 500 ms later either way.
     */
    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }
}
