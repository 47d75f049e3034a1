/*
 * Withdraws an amount from a balance that arrives as a string extra. initData parses the balance
 * and fills it in as the default amount. The submit button runs checkSubmitInfo, which rounds the
 * amount to two decimals and range-checks it, then submitWithdraw posts the amount asynchronously
 * with the stored token. A success code flags UserCenterActivity for refresh and closes the
 * screen; any other code shows the server's message. myBanlance and inputDouble carry the parsed
 * values between these steps.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.WithdrawRequest;
import com.zh.sdx.net.bean.response.WithdrawResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Locale;

public class WithdrawActivity extends AppCompatActivity {

    /**
     * Intent extra key for the balance text, which is parsed with Double.valueOf.
     */
    public static final String TAG_MY_BALANCE = "TAG_MY_BALANCE";
    private TextView tv_current_balance;
    private EditText edit_number;
    /**
     * Upper bound that checkSubmitInfo checks the requested amount against.
     */
    private double myBanlance;
    /**
     * Rounded amount from the last check that passed; submitWithdraw reads it, so it must run only
     * after checkSubmitInfo returns true.
     */
    private double inputDouble;
    private String inputNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = (TextView) findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.lable_name_withdraw));
        tv_current_balance = (TextView) findViewById(R.id.tv_current_balance);
        edit_number = (EditText) findViewById(R.id.edit_number);
    }

    private void initData() {
        String balance = getIntent().getStringExtra(TAG_MY_BALANCE);

        // A missing or empty balance shows a toast and closes the screen; the return keeps the
        // parsing below from running.
        if (TextUtils.isEmpty(balance)) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        myBanlance = Double.valueOf(balance);

        tv_current_balance.setText(balance);
        // The field starts at the full balance, so by default the whole balance is withdrawn.
        edit_number.setText(balance);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.arrow_finish) {
            finish();
        } else if (id == R.id.btn_submit_withdraw) {
            if (checkSubmitInfo()) {
                submitWithdraw();
            }
        } else if (id == R.id.ll_out) {
            closeInputMethod();
        }
    }

    // 隐藏软键盘
    private void closeInputMethod() {
        try {
            // The window token comes from the focused view, so nothing is done when no view has
            // focus.
            if (Helper.isNotNull(this.getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkSubmitInfo() {
        inputNumber = edit_number.getText().toString();

        if (TextUtils.isEmpty(inputNumber)) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The amount is rounded to two decimals by formatting and parsing again, e.g. 12.3456
        // becomes 12.35. Locale.US keeps '.' as the decimal separator so Double.valueOf can read
        // the string back. Text that is not a number, such as "." alone, is refused like an empty
        // amount.
        try {
            inputDouble = Double.valueOf(inputNumber);
        } catch (NumberFormatException e) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        inputDouble = Double.valueOf(String.format(Locale.US, "%.2f", inputDouble));
        // The rounded value is written back; String.valueOf drops trailing zeros, e.g. 12.30 shows
        // as 12.3.
        edit_number.setText(String.valueOf(inputDouble));

        // Zero and negative amounts are refused, including ones that round to 0.00, e.g. 0.004
        // becomes 0.0.
        if (inputDouble <= 0) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (inputDouble > myBanlance) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_withdraw_over_range), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void submitWithdraw() {
        Log.d("TAG_LOG", "API_WITHDRAW start");

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        // Without a stored token no request is made.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount is given to the request multiplied by 100, e.g. 2.5 becomes 250.0.
        WithdrawRequest withdrawRequest = new WithdrawRequest(token, inputDouble * 100);

        // The result arrives in the callback after this method returns; the toasts are wrapped in
        // try blocks because the activity may no longer be usable by then.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_WITHDRAW),
                withdrawRequest,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<WithdrawResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_WITHDRAW e ==" + e.getMessage());
                        try {
                            Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ee) {
                        }
                    }

                    @Override
                    public void onResponse(WithdrawResponse response) {
                        Log.d("TAG_LOG", "API_WITHDRAW response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_WITHDRAW response ==" + new Gson().toJson(response));
                            handleUserInfo(response);
                        } else {
                            try {
                                Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    private void handleUserInfo(WithdrawResponse withdrawResponse) {
        // On any non-success code the form stays open with the server's info text, so the user can
        // change the amount and submit again.
        if (withdrawResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
            UserCenterActivity.needRefresh = true;
            finish();
        } else {
            Toast.makeText(WithdrawActivity.this, withdrawResponse.info, Toast.LENGTH_SHORT).show();
        }
    }
}
