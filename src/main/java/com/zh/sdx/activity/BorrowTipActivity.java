/*
 * Shows the rental price for one power bank station and lets the user choose a payment route
 * before the bank is released. The price data and station id arrive as intent extras, and invalid
 * data closes the screen at once. Tapping start opens a sheet with two payment labels.
 * Paymode.Wing first asks the server to borrow and pays only when the reply asks for money, while
 * Paymode.ECommerce goes straight to fetching a payment token and opening WebViewPayActivity.
 * Either route ends in toLeasePowerBank, which hands a BaseBorrowRequest to EjectiionActivity, and
 * that screen can later ask this one to close through its result.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BorrowRequest;
import com.zh.sdx.net.bean.requst.EPayTokenRequest;
import com.zh.sdx.net.bean.response.BorrowResponse;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.userInfo.EpayInfoResponse;
import com.zh.sdx.net.bean.response.userInfo.PaymentMethod;
import com.zh.sdx.pay.bean.BaseBorrowRequest;
import com.zh.sdx.pay.ePay.EPayUtil;
import com.zh.sdx.pay.ePay.bean.EPayBorrowRequest;
import com.zh.sdx.pay.wingpay.WingPayUtil;
import com.zh.sdx.pay.wingpay.bean.WingPayBorrowRequest;
import com.zh.sdx.uiPlugin.ActionSheetDialog;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BorrowTipActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the web payment result apart from the
     * ejection result.
     */
    public static final int REQUEST_ACTIVITY_CODE_WEB_PAY = 1000;
    public static final int REQUEST_ACTIVITY_CODE_EJECT = 1001;
    /**
     * Intent extra keys: TAG_PRICE_INFO carries a GetPriceResponse and TAG_ID_INFO the station id,
     * both read in initData; TAG_EPAY_INFO is the key openWebview uses for WebViewPayActivity.
     */
    public static final String TAG_PRICE_INFO = "TAG_PRICE_INFO";
    public static final String TAG_ID_INFO = "TAG_ID_INFO";
    public static final String TAG_EPAY_INFO = "TAG_EPAY_INFO";
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";
    private static final String LOG_TAG = "TAG_LOG";
    private TextView tv_price_borrow, tv_price_deposit, tv_max_price_per_day, tv_deposit_new,
            tv_borrow_time_unit, tv_free_minutes, tv_current_balance;
    private LinearLayout ll_free_minutes;
    private GetPriceResponse getPriceResponse;
    /**
     * Abbreviation of the first currency of the first payment method in the cached user info; it
     * stays empty if that lookup fails.
     */
    private String mCurrency = "";
    /**
     * Symbol read from shared preferences and put before the deposit and daily limit texts; it
     * stays empty if nothing is stored.
     */
    private String mCurrencySymbol = "";
    /**
     * Copied from the price data by toPay just before either payment route starts, so both routes
     * charge the deposit that was shown on screen.
     */
    private double mDeposit;
    /**
     * Station id from TAG_ID_INFO, sent in the borrow, Wing pay and EPay borrow requests.
     */
    private String cid;
    /**
     * Set from the EPay token reply right before the web page opens, then read back in
     * onActivityResult to build the EPayBorrowRequest, so they hold the values of the latest token
     * request.
     */
    public String sessionid, paymentTokenid;
    /**
     * Payment route picked in choosePayment; it decides whether isCanPopPowerBank calls the borrow
     * API first.
     */
    private enum Paymode{
        Wing,
        ECommerce
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_tip);
        // initView must run first, because initData writes into the views it finds and uses the
        // mCurrencySymbol it sets.
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.activity_name_borrow));
        TextView tv_currency_symbol = (TextView) findViewById(R.id.tv_currency_symbol);
        String savedCurrencySymbol = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if(savedCurrencySymbol != null) {
            mCurrencySymbol = savedCurrencySymbol;
        }

        try {
            // Only the first payment method is read, because the loop breaks after one pass. A
            // null user info, a null list or an empty currency list throws and is caught, which
            // leaves mCurrency empty.
            for (PaymentMethod pm : MyApplication.myApplication.userInfo.paymentMethod) {
                mCurrency = pm.currency.get(0).currency_abbreviation;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_currency_symbol.setText(mCurrencySymbol);
        tv_price_borrow = (TextView) findViewById(R.id.tv_price_borrow);
        tv_borrow_time_unit = (TextView) findViewById(R.id.tv_borrow_time_unit);
        tv_price_deposit = (TextView) findViewById(R.id.tv_price_deposit);
        tv_free_minutes = (TextView) findViewById(R.id.tv_free_minutes);
        ll_free_minutes = (LinearLayout) findViewById(R.id.ll_free_minutes);
        tv_max_price_per_day = (TextView) findViewById(R.id.tv_max_price_per_day);
        tv_current_balance = (TextView) findViewById(R.id.tv_current_balance);
        tv_deposit_new = (TextView) findViewById(R.id.tv_deposit_new);
    }

    private void initData() {
        Intent intent = getIntent();
        getPriceResponse = (GetPriceResponse) intent.getSerializableExtra(TAG_PRICE_INFO);
        // Without price data nothing can be shown, so the screen closes; the return keeps the
        // later lines from reading null fields.
        if (getPriceResponse == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        tv_price_borrow.setText(getPriceResponse.price.amount);
        // billingunit picks the time unit shown next to the price: 1 means per hour, 2 means per
        // minute, and any other value counts as bad data and closes the screen. For example,
        // amount "0.5" with unit 2 reads as 0.5 per minute.
        switch (getPriceResponse.price.billingunit) {
            case 1:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_hour));
                break;
            case 2:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_minute));
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        tv_price_deposit.setText(String.valueOf(getPriceResponse.price.deposit));
        // String concatenation prints the double as Java formats it, so a deposit of 20 with
        // symbol "$" shows the purchase label followed by " $20.0".
        tv_deposit_new.setText(getString(R.string.purchase) + " " + mCurrencySymbol + getPriceResponse.price.deposit);
        // A freetime of 0 hides the free-period row. Otherwise the count fills the format string's
        // placeholder, so freetime 5 puts "5" into the text.
        if (getPriceResponse.price.freetime == 0) {
            tv_free_minutes.setVisibility(View.GONE);
            ll_free_minutes.setVisibility(View.GONE);
        } else {
            tv_free_minutes.setText(getResources().getString(R.string.first_5_minutes_is_free,
                    String.valueOf(getPriceResponse.price.freetime)));
            tv_free_minutes.setVisibility(View.VISIBLE);
            ll_free_minutes.setVisibility(View.VISIBLE);
        }
        tv_max_price_per_day.setText(getString(R.string.limit, mCurrencySymbol, getPriceResponse.price.ceiling));
        tv_current_balance.setText(String.valueOf(getPriceResponse.price.balance));
        // An empty or missing station id also closes the screen, since every borrow and payment
        // request needs it.
        cid = intent.getStringExtra(TAG_ID_INFO);
        if (TextUtils.isEmpty(cid)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Click handler bound from the layout: the start button opens the payment sheet and the arrow
     * closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.start_deposit:
                choosePayment();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a saved login token; without one the user is told to log in and nothing is sent.
     * Paymode.ECommerce skips the borrow call and goes straight to payment, so only Paymode.Wing
     * reaches the API_START_BORROW request.
     */
    private void isCanPopPowerBank(Paymode payMode) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }else if(payMode == Paymode.ECommerce){
            toPay(payMode);
            return;
        }
        DialogUtil.showDialog(this);
        BorrowRequest request = new BorrowRequest(token, cid, "", -1);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_START_BORROW), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(LOG_TAG, "API_START_BORROW e ==" + e.getMessage());
                DialogUtil.closeDialog();
                try {
                    Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_borrow_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException nfe) {
                    nfe.printStackTrace();
                }
            }

            @Override
            public void onResponse(BorrowResponse response) {
                // The loading dialog opened above is closed first on every reply, null included,
                // just as onError does.
                DialogUtil.closeDialog();
                if (response == null) {
                    try {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Success means the server can release the bank without payment, so the success
                // screen opens and this one closes.
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    Intent intent = new Intent(BorrowTipActivity.this, EjectiionSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else if(response.code == BorrowUtil.TAG_BANLANCE_LACK || response.code == BorrowUtil.TAG_NEED_DEPOSIT || response.code == BorrowUtil.TAG_NOT_ENOUGH_MONEY || response.code == BorrowUtil.TAG_NEED_Pre_Authorization){
                    toPay(payMode);
                } else {
                    // Any other code shows the server's info text; the + "" turns a null info into
                    // the text "null".
                    try {
                        Toast.makeText(BorrowTipActivity.this, response.info + "", Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }
        });
    }

    private void toPay(Paymode paymode){
        // If price data is missing, no payment starts and only a log line is written.
        if(getPriceResponse == null || getPriceResponse.price == null){
            Log.e(LOG_TAG, "get deposit failed");
            return;
        }
        mDeposit = getPriceResponse.price.deposit;
        // Paymode.Wing pays through WingPayUtil inside the app; Paymode.ECommerce fetches a token
        // and pays in a web page.
        switch (paymode){
            case Wing:
                wingPay();
                break;
            case ECommerce:
                ePay();
                break;
            default:
                break;
        }
    }

    private void wingPay() {
        // WingPayUtil receives the station id, deposit and currency symbol. On success its
        // WingPayBorrowRequest goes straight to the release screen; on failure the reason is shown
        // when there is one.
        new WingPayUtil(this).requestWingPay(cid, mDeposit, mCurrencySymbol, new WingPayUtil.WingPayListener() {
            @Override
            public void onWingPaySuccess(WingPayBorrowRequest wingPayBorrowRequest) {
                toLeasePowerBank(wingPayBorrowRequest);
            }

            @Override
            public void onWingPayFailed(int resultCode, String reason) {
                Log.e(LOG_TAG, "wing pay failed：" + reason);
                if(reason != null) {
                    Toast.makeText(BorrowTipActivity.this, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void ePay(){
        // The token is read again here because the ECommerce route reaches this method without the
        // borrow call. The deposit is sent as text with the fixed currency "USD".
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        DialogUtil.showDialog(this);
        EPayTokenRequest request = new EPayTokenRequest(token, String.valueOf(mDeposit),"USD");

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_EPAY_TOKEN), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<EpayInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(LOG_TAG, "API_START_BORROW e ==" + e.getMessage());
                DialogUtil.closeDialog();
                try {
                    Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_borrow_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException nfe) {
                    nfe.printStackTrace();
                }
            }
            @Override
            public void onResponse(final EpayInfoResponse epayInfoResponse) {
                Log.d(LOG_TAG,"");
                if(epayInfoResponse == null){
                    DialogUtil.closeDialog();

                    try {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                    }
                    return;
                }
                // Code 0 counts as a usable token, and the page opens after a 100 ms Timer delay.
                // The timer thread cancels itself so it does not linger, and the work is posted to
                // the UI thread so the dialog, fields and activity start run there.
                if (epayInfoResponse.code == 0) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.closeDialog();
                                    sessionid = epayInfoResponse.sessionid;
                                    paymentTokenid = epayInfoResponse.paymentTokenid;
                                    openWebview(epayInfoResponse);
                                }
                            });
                        }
                    }, 100);
                } else {
                    // Any other code means there is no token, so the user sees a deposit failure
                    // and no page opens.
                    DialogUtil.closeDialog();
                    try {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }
        });
    }

    private void openWebview(EpayInfoResponse response) {
        // The whole token reply is passed under TAG_EPAY_INFO, and the result comes back in
        // onActivityResult under REQUEST_ACTIVITY_CODE_WEB_PAY.
        Intent intent = new Intent(this, WebViewPayActivity.class);
        intent.putExtra(TAG_EPAY_INFO, response);
        startActivityForResult(intent, REQUEST_ACTIVITY_CODE_WEB_PAY);
    }

    /**
     * WebViewPayActivity counts as paid only when it returns RESULT_FIRST_USER. This is not
     * Activity.RESULT_OK. Any other result, including a back press (RESULT_CANCELED), is shown as
     * a deposit failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTIVITY_CODE_WEB_PAY) {
            Log.d(LOG_TAG,"onActivityResult resultCode=" + resultCode);
            if(resultCode == RESULT_FIRST_USER){
                Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                // A freshly read token is combined with the session and payment token ids saved in
                // ePay to form the EPayBorrowRequest.
                toLeasePowerBank(new EPayBorrowRequest(token, cid, EPayUtil.PAY_MODE_E_PAY, "", sessionid, paymentTokenid));
            }else{
                Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_ACTIVITY_CODE_EJECT && data != null && data.getBooleanExtra("close_pay_activity", false)) {
            finish();
        }
    }

    private void toLeasePowerBank(BaseBorrowRequest borrowRequest){
        // The request travels as the pay_borrow_request extra, and the EJECT request code lets
        // onActivityResult react when EjectiionActivity finishes.
        Intent intent = new Intent(this, EjectiionActivity.class);
        intent.putExtra("pay_borrow_request", borrowRequest);
        startActivityForResult(intent, REQUEST_ACTIVITY_CODE_EJECT);
    }

    /**
     * Labels shown in the payment sheet, where each item carries its label as data. The switch in
     * choosePayment matches these exact strings, the first to Paymode.Wing and the second to
     * Paymode.ECommerce, so renaming a label means changing both places.
     */
    private String[] payments = {"Wing", "ACLEDA"};
    private void choosePayment() {
        // Any failure while building or showing the sheet is only printed, which leaves the screen
        // as it was.
        try {
            ActionSheetDialog dialog = new ActionSheetDialog(this).builder().
                    setTitle(getString(R.string.choose_payment_method)).
                    setCancelable(true).
                    setCanceledOnTouchOutside(true);
            for (String s : payments) {
                dialog.addSheetItem(s, ActionSheetDialog.SheetItemColor.Black, s, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which, Object data) {
                        switch ((String)data){
                            case "Wing":
                                isCanPopPowerBank(Paymode.Wing);
                                break;
                            case "ACLEDA":
                                isCanPopPowerBank(Paymode.ECommerce);
                                break;
                        }
                    }
                });
            }
            dialog.show(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
