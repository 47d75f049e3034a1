/*
 * Catalogue of relative backend endpoint paths, response codes and card pay-mode numbers, plus one
 * helper that fetches the help list. getFullUrl joins a path onto DOMAIN_NOW, which is read once
 * when the class is loaded, so changing the system property afterwards has no effect. Callers post
 * JSON to the resulting URL through OkHttpClientManager and compare the returned code with the
 * success constants. getCustomerService shows that flow: build a request, post it, and turn a
 * network failure or an unparsed result into an ApiCallback error with a localized message.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.util.ApiCallback;

public class ApiUrlUtIL {

    /**
     * Default base when the property is unset. It ends with a slash because getFullUrl joins paths
     * by plain concatenation and the paths are written without a leading slash.
     */
    private static final String DOMAIN_PROCUCE = "https://api.backend.example/";


    /**
     * Every URL built by getFullUrl starts with this base. The system property "sdx.api.url"
     * points it at another server.
     */
    public final static String DOMAIN_NOW = System.getProperty("sdx.api.url", DOMAIN_PROCUCE);



    public static String getFullUrl(String path){
        return DOMAIN_NOW + path;
    }

    public static final String API_QR_CODE_ID = "boxid";

    /**
     * Success code in string form, for responses whose code field is compared with equals, as in
     * BorrowUtil.handleCardPayResult.
     */
    public static final String API_CALLBACK_SUCCESS = "1";

    /**
     * Same success code as an int, for responses with a numeric code field, such as the price,
     * reference and 3DS upload responses in BorrowUtil.
     */
    public static final int API_CALLBACK_SUCCESS_INT = 1;

    /**
     * BorrowUtil treats this code as a request for 3-D Secure verification. It keeps the response
     * and skips the result toast, then waits for onAuthorization3DSCompleted or
     * onAuthorization3DSFailed.
     */
    public final static String API_CALLBACK_NEED_3DS_CHECK = "5";

    // 获取短信验证码
    public static final String API_GET_SMS = "user/Verificationcode/sendsmscode";

    // 注册
    public static final String API_REGISTER = "user/user/register";

    // 登录
    public static final String API_LOGIN = "user/user/login";

    public static final String API_CHECK_CODE = "user/verificationcode/checkcode";

    // 获取用户信息
    public static final String API_GET_USER_INFO = "user/user/getinfo";


    // 获取充值信息
    public static final String API_GET_RECHARGE_INFO = "user/user/rechargeinfo";

    // 获取价格
    public static final String API_GET_PRICE = "user/leaseorder/getprice";


    // 开始借事务
    public static final String API_START_BORROW = "user/LeaseOrder/to_lease";

    // 借取记录
    public static final String API_BORROW_HISTORY = "user/Leaseorder/leaseorderlist";

    // 借取详情
    public static final String API_BORROW_INFO = "user/leaseorder/leaseorderinfo";


    // 充值
    public static final String API_RECHARGE_REQUEST = "user/user/dorecharge";


    // 信用卡鉴权
    public static final String API_CARD_AUTH = "user/CreditCard/docreditauth";

    public static final String API_RETURN_BALANCE = "/user/user/returnbalance";

    // 获取余额和押金
    public static final String API_GET_BALANCE_AND_DEPOSIT = "user/user/getbalance";

    // 给用户提现
    public static final String API_WITHDRAW = "user/user/returnbalance";

    // 获取银行卡列表
    public static final String API_CARD_LIST = "user/CreditCard/creditCardList";

    // 生成strip唯一标识
    public static final String API_CREATE_STRIPE_ID = "user/Stripe/addCustomer";

    public static final String API_CARD_ADD_STRIPE = "user/Stripe/addCard";

    // 添加银行卡
    public static final String API_CARD_ADD = "user/CreditCard/addcreditcard";

    // 删除银行卡
    public static final String API_CARD_DELETE = "user/CreditCard/deleteCreditCard";


    // 修改银行卡
    public static final String API_CARD_MODIFY = "user/CreditCard/modifyCreditCard";

    public static final String API_RECHARGE_REFERENCE_REQUEST = "user/payfort/get_merchant_reference";

    public static final String API_RECHARGE_REFERENCE_CHECK = "user/Payfort/payfort_status";

    public static final String API_RECHARGE_STRIPE_REQUEST = "user/Stripe/dorecharge";

    public static final String API_GET_NICE_PAY_INFO = "user/Nicepay/get_nicepay_info";


    public static final String API_GET_NICE_PAY_RESULT = "user/Nicepay/nicepay_status";

    // 邮箱注册发送请求
    public static final String API_GET_EMAIL_CODE = "user/Email/sendemail";


    // 邮箱注册请求
    public static final String API_REGISTER_EMAIL = "user/Email/register";

    // 邮箱登录请求
    public static final String API_LOGIN_EMAIL = "user/Email/login";



    // 手机找回密码请求
    public static final String API_FIND_MY_PASSWORD = "user/user/find_back";


    // 邮箱找回密码请求
    public static final String API_FIND_MY_PASSWORD_EMAIL = "user/Email/find_back";


    // 谷歌登录请求
    public static final String API_LOGIN_GOOGLE = "user/Google/login";



    // 脸书登录请求
    public static final String API_LOGIN_FACEBOOK = "user/Facebook/login";




    // stcpay的查询结果
    public static final String API_STC_PAY_INQUIRY = "user/Stcpay/stcPayInquiry";


    // 获取wingpay 支付要的服务器参数
    public static final String API_WING_PAY_GET_SECURITY_CODE = "user/Wingpayment/getSecurityCode";


    // epay 获取内部订单号
    public static final String API_EPAY_TOKEN = "user/Epaymentuat/paymentsOpenSession";


    // Epay支付页面
    public static final String API_EPAY_WEB = "wap/Epaymentuat/view";


    // 客服列表
    public static final String API_GET_HELP_LIST = "user/help/helplist";


    public static final String API_GET_SELLER = "user/getseller";


    public static final String API_GET_SELLER_STOCK = "user/getseller/stock";

    public static final String API_GET_SELLER_INFO = "user/getseller/info";


    public static final String API_ABOUT_PLATFORM = "user/user/getabout";


    public static final String API_PROTOCOL= "user/Operator/getprotocol";

    //  upload 3DS result
    public static final String API_UPLOAD_3DE_RESULT= "user/Cloudpayment/threedSecure";



    /**
     * Values of BankCardListResponse.Card.pay_mode. In BorrowUtil.onClick, OMISE, STRIPE and CLOUD
     * submit a charge, and PAYFORT hands the card back to the caller. The remaining modes have no
     * branch there.
     */
    public static final int PAY_MODE_OMISE = 5;
    public static final int PAY_MODE_PAYFORT = 10;
    public static final int PAY_MODE_STRIPE = 11;
    public static final int PAY_MODE_NICE = 12;
    public static final int PAY_MODE_CLOUD = 14;
    public static final int PAY_MODE_STC_PAY = 16;
    public static final int PAY_MODE_GOOGLE_PAY = 18;


    /**
     * Posts an empty BaseRequest to the help-list endpoint and forwards the parsed
     * HelpListResponse to apiCallback. A network error and a null result both become ERR_UNKNOWN,
     * each with its own localized message. Both callbacks run later, so context must still resolve
     * its resources at that point.
     */
    public static void getCustomerService(final Context context , final ApiCallback apiCallback){

        Log.d("TAG_LOG","API_GET_HELP_LIST start");

        BaseRequest requst = new BaseRequest();

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_HELP_LIST), requst, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<HelpListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG","API_GET_HELP_LIST e =="+e.getMessage());

                apiCallback.onError(ApiCallback.ERR_UNKNOWN,context.getResources().getString(R.string.toast_load_more_fail));

            }

            @Override
            public void onResponse(HelpListResponse response) {
                Log.d("TAG_LOG","API_GET_HELP_LIST response");

                // Null means the body did not yield a HelpListResponse. No code field is checked
                // here, so a server-side failure that still parses reaches onResponse.
                if (response != null){

                    Log.d("TAG_LOG","API_GET_HELP_LIST response =="+new Gson().toJson(response));

                    apiCallback.onResponse(response);

                }else {
                    apiCallback.onError(ApiCallback.ERR_UNKNOWN,context.getResources().getString(R.string.toast_data_parse));
                }
            }
        });

    }
}
