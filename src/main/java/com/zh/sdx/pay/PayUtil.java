/*
 * Sends recharge and borrow requests as JSON POSTs and turns each reply into a typed result for a
 * PayListener. Both public methods read the saved login token first, post asynchronously, and pass
 * every non-null reply to dealResult. dealResult parses the reply again into the type the listener
 * captured from its own type argument, then splits success from failure by the server code. Only
 * submitPay shows a loading dialog, and it closes it on every callback. Local errors reach
 * onPayFailed with -1, server rejections with the server's code.
 */
package com.zh.sdx.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.pay.bean.BaseBorrowRequest;
import com.zh.sdx.pay.bean.BaseRechargeRequest;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PayUtil {

    /**
     * Used for resource strings and as the host of the loading dialog.
     */
    private Activity mActivity;

    public PayUtil(Activity activity) {
        this.mActivity = activity;
    }

    public <T> void submitPay(BaseRechargeRequest baseRechargeRequest, PayListener<T> payListener) {
        try {
            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
            // With no saved token the listener fails at once with the not-logged-in text and no
            // request is sent.
            if (TextUtils.isEmpty(token)) {
                payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_not_logined));
                return;
            }

            DialogUtil.showDialog(mActivity);
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST), baseRechargeRequest,
                    OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<T>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            DialogUtil.closeDialog();
                            payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_api_fail_net));
                        }

                        @Override
                        public void onResponse(T response) {
                            DialogUtil.closeDialog();
                            if (response == null) {
                                payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_api_fail_net));
                                return;
                            }

                            // This text is used only when the server rejects the request without
                            // giving info.
                            dealResult(response, payListener, mActivity.getResources().getString(R.string.pay_failed_and_retry));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike submitPay, a missing token returns without calling the listener, and no loading
     * dialog is shown.
     */
    public <T> void toLeasePowerBank(BaseBorrowRequest baseBorrowRequest, PayListener<T> payListener) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_START_BORROW), baseBorrowRequest,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<T>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_api_fail_net));
                    }

                    @Override
                    public void onResponse(T response) {
                        if (response == null) {
                            payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_api_fail_net));
                            return;
                        }

                        dealResult(response, payListener, mActivity.getResources().getString(R.string.toast_borrow_fail));
                    }
                });
    }

    /**
     * Serializes the raw reply back to JSON and parses it with Gson into payListener.mType. A code
     * equal to API_CALLBACK_SUCCESS_INT goes to onPaySuccess. Any other code goes to onPayFailed
     * with that code and either info or failedToast. For example, a reply with code 0 and info "x"
     * gives onPayFailed(0, "x") unless 0 is the success value.
     */
    private <T> void dealResult(Object response, PayListener<T> payListener, String failedToast) {
        try {
            // A reply that is not a LinkedTreeMap throws here and is reported as a data-parse
            // failure with code -1.
            LinkedTreeMap treeMap = (LinkedTreeMap) response;
            String content = new Gson().toJson(treeMap);
            T t = new Gson().fromJson(content, payListener.mType);
            // The listener's type argument must extend BaseResponse, or this cast fails and falls
            // to the parse-failure path.
            BaseResponse baseResponse = (BaseResponse) t;
            if (baseResponse.code != ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                if (baseResponse.info != null) {
                    payListener.onPayFailed(baseResponse.code, baseResponse.info);
                } else {
                    payListener.onPayFailed(baseResponse.code, failedToast);
                }
                return;
            }

            payListener.onPaySuccess(t);
        } catch (Exception e) {
            Log.e("TAG_LOG", "data error:" + e);
            payListener.onPayFailed(-1, mActivity.getResources().getString(R.string.toast_data_parse));
        }
    }

    /**
     * Result callback; the type argument is the response type the result is parsed into.
     *
     * @param <T>
     */
    public static abstract class PayListener<T> {

        /**
         * Worked out once per instance from the concrete subclass. For new
         * PayListener<WingPayResponse>() {}, the generic superclass is
         * PayListener<WingPayResponse>, so mType is WingPayResponse.
         */
        Type mType = getSuperclassTypeParameter(getClass());

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            // A subclass that extends PayListener raw has no type argument to read, so
            // construction throws.
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Canonicalized so Gson receives a type form it can parse into.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onPaySuccess(T returnData);

        public abstract void onPayFailed(int responseCode, String message);
    }

}
