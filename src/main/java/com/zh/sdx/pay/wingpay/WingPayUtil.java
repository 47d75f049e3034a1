/*
 * Runs the Wing Pay deposit flow in a two-step dialog and passes the result on as a borrow
 * request. The dialog shows the amount and is prefilled with the account and phone saved for the
 * current user. Pressing sure asks the server to send a security code. On success the inputs lock
 * and the code field appears. Pressing pay now submits the recharge through PayUtil. On success
 * the account and phone are saved, and a WingPayBorrowRequest built from the reply's order number
 * and transaction id goes to the WingPayListener.
 */
package com.zh.sdx.pay.wingpay;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.pay.PayUtil;
import com.zh.sdx.pay.wingpay.bean.WingPayBorrowRequest;
import com.zh.sdx.pay.wingpay.bean.WingPayGetSecurityCode;
import com.zh.sdx.pay.wingpay.bean.WingPayGetSecurityCodeResponse;
import com.zh.sdx.pay.wingpay.bean.WingPayRequest;
import com.zh.sdx.pay.wingpay.bean.WingPayResponse;
import com.zh.sdx.uiPlugin.DoubleEditTextDialog;
import com.zh.sdx.util.MoneyUtil;
import com.zh.sdx.util.SharePreferencesUtil;

public class WingPayUtil {

    /**
     * Sent as pay_mode in the security-code request, the recharge request and the resulting borrow
     * request.
     */
    public static int PAY_MODE_WING_PAY = 19;

    /**
     * Hosts the input dialog, the loading dialog and the toasts, and supplies the string
     * resources.
     */
    private Activity mActivity;
    public WingPayUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * cid goes only into the final borrow request, while deposit is sent as the amount in both the
     * code request and the payment. wingPayListener may be null, and each call to it is guarded.
     */
    public void requestWingPay(final String cid, final double deposit, String localCurrencySymbol, final WingPayListener wingPayListener) {
        String depositMoneyHint = mActivity.getString(R.string.pay_money) + "：";
        // The money string is the hint, then the symbol, then the formatted deposit. Its length
        // marks where the highlighted part ends.
        String moneyString = depositMoneyHint + localCurrencySymbol + MoneyUtil.formatMoney("" + deposit);
        String infoString = moneyString + "\n" + mActivity.getString(R.string.input_something_to_pay_note);
        SpannableString spannableString = new SpannableString(infoString);
        int color = Color.parseColor("#DC143C");
        // The colour covers everything after the hint up to the end of the amount. If the hint
        // were 5 characters and the money part "$10.00", the colour would span 5 to 11.
        spannableString.setSpan(new ForegroundColorSpan(color), depositMoneyHint.length(),
                moneyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The enlarged text starts one character after the hint. In the same example, the size
        // span covers 6 to 11, so "$" is coloured but keeps the normal size.
        spannableString.setSpan(new RelativeSizeSpan(1.8f), depositMoneyHint.length() + 1,
                moneyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Prefill values come from the per-user keys written after an earlier successful payment.
        // They are empty when lookup fails.
        String wingAccountLocal = getWingPayAccount();
        String wingPhoneLocal = getWingPayPhone();
        // The security-code field starts invisible, so at first only the sure step is usable. The
        // code field appears only after the code request succeeds.
        DoubleEditTextDialog dialog = new DoubleEditTextDialog(mActivity).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true).setEditTextHintText(
                        mActivity.getString(R.string.input_wing_account))
                .setEditTextText(wingAccountLocal).setEditText2HintText(
                        mActivity.getString(R.string.input_wing_phone))
                .setEditText2Text(wingPhoneLocal).setTitle("Wing Pay").setContent(spannableString)
                .setEditText1Describe(mActivity.getString(R.string.wing_pay_account_no))
                .setEditText2Describe(mActivity.getString(R.string.wing_pay_phone_number))
                .setEditText3Describe(mActivity.getString(R.string.wing_pay_security_code))
                .setEditText3HintText(mActivity.getString(R.string.wing_pay_input_security_code))
                .setPayNow(mActivity.getString(R.string.wing_pay_pay_now))
                .setSecurityCodeVisibility(View.INVISIBLE).setInputClickListener(
                new DoubleEditTextDialog.InputClickListener() {
                    @Override
                    public void onSure(final DoubleEditTextDialog dialog, String accountNoString, String phoneNumberString) {
                        // Empty inputs are reported through the listener with the matching input
                        // prompt as the message.
                        if (accountNoString.isEmpty()) {
                            if (wingPayListener != null) {
                                wingPayListener.onWingPayFailed(-1,
                                        mActivity.getString(R.string.input_wing_account));
                            }
                            return;
                        }
                        if (phoneNumberString.isEmpty()) {
                            if (wingPayListener != null) {
                                wingPayListener.onWingPayFailed(-1,
                                        mActivity.getString(R.string.input_wing_phone));
                            }
                            return;
                        }

                        // This loading dialog is closed in both onError and onResponse.
                        DialogUtil.showDialog(mActivity);
                        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                        // The code request carries the token, the Wing Pay mode, the deposit and
                        // both entered values.
                        WingPayGetSecurityCode wingPayGetSecurityCode = new WingPayGetSecurityCode(token,
                                PAY_MODE_WING_PAY, deposit, accountNoString, phoneNumberString);
                        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(
                                ApiUrlUtIL.API_WING_PAY_GET_SECURITY_CODE),
                                wingPayGetSecurityCode, OkHttpClientManager.RequestType.JSON,
                                new OkHttpClientManager.ResultCallback<WingPayGetSecurityCodeResponse>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        DialogUtil.closeDialog();
                                        if (wingPayListener != null) {
                                            wingPayListener.onWingPayFailed(-1,
                                                    mActivity.getString(R.string.toast_api_fail_net));
                                        }
                                    }

                                    @Override
                                    public void onResponse(WingPayGetSecurityCodeResponse wingPayRequestResponse) {
                                        try {
                                            DialogUtil.closeDialog();
                                            if (wingPayRequestResponse == null) {
                                                if (wingPayListener != null) {
                                                    wingPayListener.onWingPayFailed(-1,
                                                            mActivity.getString(R.string.toast_api_fail_net));
                                                }
                                                return;
                                            }
                                            // A rejection is reported with -1 rather than the
                                            // server code. Its message is info when that is
                                            // non-empty, otherwise msg.
                                            if (wingPayRequestResponse.code != ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                                if (wingPayListener != null) {
                                                    if (!TextUtils.isEmpty(wingPayRequestResponse.info)) {
                                                        wingPayListener.onWingPayFailed(-1, "" + wingPayRequestResponse.info);
                                                    } else {
                                                        wingPayListener.onWingPayFailed(-1, "" + wingPayRequestResponse.msg);
                                                    }
                                                }
                                                return;
                                            }

                                            // Security code sent: lock the inputs and show the code field
                                            dialog.getTxt_sure().setVisibility(View.GONE);
                                            dialog.getEt_input().setEnabled(false);
                                            dialog.getEt_input_2().setEnabled(false);
                                            dialog.setSecurityCodeVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            // An exception thrown here is only printed, and the
                                            // listener is not called.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onPayNow(final DoubleEditTextDialog dialog, final String accountNoString, final String phoneNumberString, String wingPaySecurityCode) {
                        // Returns silently here, with no listener call, when either field is
                        // empty.
                        if (accountNoString.isEmpty() || phoneNumberString.isEmpty()) {
                            return;
                        }
                        if (wingPaySecurityCode.isEmpty()) {
                            if (wingPayListener != null) {
                                wingPayListener.onWingPayFailed(-1,
                                        mActivity.getString(R.string.wing_pay_input_security_code));
                            }
                            return;
                        }

                        // This loading dialog cannot be cancelled, so the user cannot leave while
                        // payment is pending. It is closed in both PayUtil callbacks.
                        DialogUtil.showDialogNotCancel(mActivity);
                        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                        WingPayRequest wingPayRequest = new WingPayRequest(token,
                                PAY_MODE_WING_PAY, deposit, accountNoString,
                                phoneNumberString, wingPaySecurityCode);
                        // PayUtil parses the reply into WingPayResponse through this listener's
                        // type argument. It calls onPaySuccess only when the server code is the
                        // success value.
                        PayUtil payUtil = new PayUtil(mActivity);
                        payUtil.submitPay(wingPayRequest, new PayUtil.PayListener<WingPayResponse>() {
                            @Override
                            public void onPaySuccess(WingPayResponse returnData) {
                                try {
                                    DialogUtil.closeDialog();
                                    dialog.dismiss();
                                    // The entered values are stored only after a successful
                                    // payment, so the next dialog is prefilled with details that
                                    // worked.
                                    saveWingPayAccount(accountNoString);
                                    saveWingPayPhone(phoneNumberString);

                                    String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                                    // The recharge order number from the reply goes into the
                                    // borrow request. If data is null, the listener is told
                                    // that it failed.
                                    WingPayBorrowRequest wingPayBorrowRequest = new WingPayBorrowRequest(token, cid,
                                            PAY_MODE_WING_PAY, returnData.data.order_no, returnData.data.response.transaction_id);
                                    if (wingPayListener != null) {
                                        wingPayListener.onWingPaySuccess(wingPayBorrowRequest);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (wingPayListener != null) {
                                        wingPayListener.onWingPayFailed(-1,
                                                mActivity.getString(R.string.toast_api_fail_net));
                                    }
                                }
                            }

                            @Override
                            public void onPayFailed(int responseCode, String message) {
                                DialogUtil.closeDialog();
                                if (message != null) {
                                    Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                    }
                }
        );
        // Shown at once. Every later step runs from the dialog's button callbacks.
        dialog.show();
    }

    /**
     * Keys the account by the logged-in user's id, so each user on the device keeps their own. If
     * the user chain throws, nothing is saved.
     */
    private void saveWingPayAccount(String account) {
        try {
            String AccountInfo = "wing_pay_account_" + MyApplication.myApplication.userInfo.getUser().getId();
            SharePreferencesUtil.saveStringData(AccountInfo, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same per-user key scheme as the account, under the "wing_pay_phone_" prefix. If
     * building the key throws, nothing is saved.
     */
    private void saveWingPayPhone(String phone) {
        try {
            String PhoneInfo = "wing_pay_phone_" + MyApplication.myApplication.userInfo.getUser().getId();
            SharePreferencesUtil.saveStringData(PhoneInfo, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same per-user key that saveWingPayAccount writes. It returns an empty string if
     * building the key throws.
     */
    private String getWingPayAccount() {
        try {
            String AccountInfo = "wing_pay_account_" + MyApplication.myApplication.userInfo.getUser().getId();
            return SharePreferencesUtil.getStringData(AccountInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * get local stored phone number
     */
    private String getWingPayPhone() {
        // Reads the key written by saveWingPayPhone. It returns an empty string if building the
        // key throws.
        try {
            String PhoneInfo = "wing_pay_phone_" + MyApplication.myApplication.userInfo.getUser().getId();
            return SharePreferencesUtil.getStringData(PhoneInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Receives the outcome of requestWingPay. Failures from the inputs and the code request always
     * arrive with -1, and failed payments are not reported here.
     */
    public interface WingPayListener {

        /**
         * Called once the recharge succeeds. It carries the cabinet id, order number and
         * transaction id needed to start the borrow.
         */
        void onWingPaySuccess(WingPayBorrowRequest wingPayBorrowRequest);

        void onWingPayFailed(int responseCode, String message);

    }


}
