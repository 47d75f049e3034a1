/*
 * Drives the card pre-authorization step of borrowing. The static getPriceInfo fetches the price
 * for an id and opens BorrowTipActivity with it. An instance serves one payment: paymentDialog
 * stores the context, card list, amount, sid and callback, then shows a sheet with the selected
 * card and a CVV field. onClick handles the card picker and the start button, and submitPay posts
 * the charge for the card's pay mode. handleCardPayResult then either reports to the callback or
 * keeps the response for 3-D Secure. The host must call onAuthorization3DSCompleted or
 * onAuthorization3DSFailed afterwards on the same instance, since they read fields set earlier.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BankCardAuthRequest;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.CloudPayments3dsRequest;
import com.zh.sdx.net.bean.requst.GetPriceRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.net.bean.response.CloudPayments3dsResponse;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.net.bean.response.ReferenceResponse;
import com.zh.sdx.uiPlugin.ActionSheetDialog;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.SharePreferencesUtil;

public class BorrowUtil implements View.OnClickListener {

    /**
     * Views in the payment sheet, set by paymentDialog. tv_card is rewritten whenever the user
     * picks another card.
     */
    private TextView tv_card,tv_my_balance;
    /**
     * Amount passed to paymentDialog. It is shown in the sheet and sent as the charge amount by
     * submitPay and by the 3DS upload.
     */
    private double balance;
    private int sid;
    private BankCardListResponse bankCardListResponse;
    /**
     * Card currently selected; its pay_mode decides which path the start button takes and which
     * endpoint submitPay uses.
     */
    private BankCardListResponse.Card card;
    private ApiCallback apiCallback;
    private boolean isAuth;
    private Context context;
    /**
     * Set only by the String constructor. With the no-argument constructor it stays null and is
     * sent that way in charge and 3DS requests.
     */
    private String currency;

    /**
     * Set only when a charge answers with the 3DS code. onAuthorization3DSCompleted reads its data
     * for user_id, order_no and user_type.
     */
    private RechargeResponse rechargeResponse;

    public BorrowUtil(String currency) {
        this.currency = currency;
    }

    public BorrowUtil() {
    }

    /**
     * Needs a stored login token; without one it shows a toast and sends nothing. On code 1 it
     * stores the trimmed currency symbol, which paymentDialog later displays. It then opens
     * BorrowTipActivity with the whole response, the id and the seller. Any other result shows a
     * query-failure toast with the server's info appended.
     */
    public static void getPriceInfo(final Context context, final String id){
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)){
            Toast.makeText(context,context.getResources().getString(R.string.toast_not_logined),Toast.LENGTH_SHORT).show();
            return;
        }

        GetPriceRequest getPriceRequest = new GetPriceRequest(token,id);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_PRICE), getPriceRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetPriceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG","API_GET_PRICE e =="+e.getMessage());

                // The callback runs after the request, when the context may no longer show toasts.
                // Swallowing the exception keeps the callback from throwing.
                try {
                    Toast.makeText(context,context.getResources().getString(R.string.toast_query_device),Toast.LENGTH_SHORT).show();

                }catch (Exception ex){
                }

            }

            @Override
            public void onResponse(GetPriceResponse response) {
                Log.d("TAG_LOG","API_GET_PRICE response");

                if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {


                    Log.d("TAG_LOG","API_GET_PRICE response =="+new Gson().toJson(response));

                    // Overwrites the stored currency only when the server sent a non-empty symbol,
                    // so an earlier value survives a missing one.
                    if ( response.price!= null && !TextUtils.isEmpty(response.price.currency_symbol)){
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY,response.price.currency_symbol.trim());
                    }
                    Intent intentToTip = new Intent(context,BorrowTipActivity.class);
                    intentToTip.putExtra(BorrowTipActivity.TAG_PRICE_INFO,response);
                    intentToTip.putExtra(BorrowTipActivity.TAG_ID_INFO, id);
                    intentToTip.putExtra(BorrowTipActivity.TAG_SELLER_INFO, response.seller);


                    context.startActivity(intentToTip);

                }else {
                    try {
                        String message = context.getResources().getString(R.string.toast_query_device);
                        if (response != null && !TextUtils.isEmpty(response.info)){
                            // Appended with no separator, so the server text follows the localized
                            // message directly.
                            message = message+response.info;
                        }

                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

                    }catch (Exception e){
                    }

                }
            }
        });

    }
    /**
     * The CVV is read from edt_cvv when the start button is pressed, kept in cvvCode, and sent by
     * submitPay. actionSheetDialog is kept so onClick can dismiss the sheet.
     */
    private EditText edt_cvv;
    private String cvvCode;
    private ActionSheetDialog actionSheetDialog;
    /**
     * Stores every argument in fields because the click handlers and network callbacks run later
     * and need them. bankCardListResponse.list must hold at least one card, since get(0) throws on
     * an empty list. isAuth only reveals the tip text.
     */
    public void paymentDialog(Context context, BankCardListResponse bankCardListResponse, double balance, int sid, boolean isAuth, ApiCallback apiCallback){
        this.context = context;
        this.bankCardListResponse = bankCardListResponse;
        this.balance = balance;
        this.sid = sid;
        this.isAuth = isAuth;
        this.apiCallback = apiCallback;

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_payment, null);

        TextView purchaseDesc = contentView.findViewById(R.id.purchaseDesc);
        TextView txtTip = contentView.findViewById(R.id.txt_tip);
        if(isAuth) {
            txtTip.setVisibility(View.VISIBLE);
        }
        tv_card = contentView.findViewById(R.id.tv_card);
        TextView user_name = contentView.findViewById(R.id.user_name);
        String cu = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(cu)) {
            user_name.setText(cu);
        }
        tv_my_balance = contentView.findViewById(R.id.tv_my_balance);
        tv_my_balance.setText(String.valueOf(balance));
        if(context instanceof BorrowTipActivity) {
            purchaseDesc.setText(String.format("%s", String.format("By clicking the button below.I hereby agree to and accept the pre authorization of %s%s  which will be waived after you return the charger",cu,String.valueOf(balance))));
        }
        // Hidden whatever text was set above, so the description never shows.
        purchaseDesc.setVisibility(View.GONE);
        edt_cvv = contentView.findViewById(R.id.edt_cvv);
        contentView.findViewById(R.id.ll_cards).setOnClickListener(this);
        contentView.findViewById(R.id.btn_start_recharge).setOnClickListener(this);

        //默认显示第一个
        card = bankCardListResponse.list.get(0);

        // The stored selection is matched by credit_card text, and the last match wins. On first
        // use, or when the stored JSON fails to parse, the current card is saved as the stored
        // selection. A stored card that is no longer in the list leaves the first card shown, but
        // the stored value is not replaced.
        try{
            String json = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CARD);
            if (!TextUtils.isEmpty(json)){
                //如果有之前选择的，就显示之前选择的
                BankCardListResponse.Card tempCard = new Gson().fromJson(json,BankCardListResponse.Card.class);

                for (int i=0;i<bankCardListResponse.list.size();i++){
                    if (bankCardListResponse.list.get(i).credit_card.equals(tempCard.credit_card)){
                        card = bankCardListResponse.list.get(i);
                    }
                }

            }else {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD,new Gson().toJson(card));
            }

        }catch (Exception e){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD,new Gson().toJson(card));

        }

        tv_card.setText(card.credit_card);

        actionSheetDialog =  new ActionSheetDialog(context).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Both branches set the same title.
        if(context instanceof BorrowTipActivity) {
            actionSheetDialog.setTitle(context.getString(R.string.pre_authorization));
        }else {
            actionSheetDialog.setTitle(context.getString(R.string.pre_authorization));
        }
        actionSheetDialog.show(contentView,false);
    }

    //payment card list
    private void initListDialog(final ApiCallback apiCallback){
        ActionSheetDialog alertBuilder = new ActionSheetDialog(context)
                .builder()
                .setTitle(context.getString(R.string.choose_payment_card))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        for (int i=0;i<bankCardListResponse.list.size();i++){
            BankCardListResponse.Card item = bankCardListResponse.list.get(i);
            alertBuilder.addSheetItem(item.credit_card,
                    ActionSheetDialog.SheetItemColor.Black,
                    item,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which, Object t) {
                            BankCardListResponse.Card card = (BankCardListResponse.Card)t;
                            apiCallback.onResponse(card);

                        }
                    });
        }
        alertBuilder.show(null,true);

    }

    @Override
    public void onClick(View v) {
        try{
        switch (v.getId()){
            case R.id.ll_cards:
                //payment card list
                initListDialog(new ApiCallback<BankCardListResponse.Card>() {
                    @Override
                    public void onResponse(BankCardListResponse.Card response) {
                        tv_card.setText(response.credit_card);
                        card = response;

                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD,new Gson().toJson(response));
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });

                break;
            case R.id.btn_start_recharge:
                // The CVV is taken exactly as typed, possibly empty, before the sheet is
                // dismissed.
                cvvCode = edt_cvv.getText().toString();
                try{
                actionSheetDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // OMISE, STRIPE and CLOUD charge here through submitPay. PAYFORT passes the Card
                // to the caller, which continues the payment itself. For any other mode the sheet
                // just closes.
                if (card.pay_mode == ApiUrlUtIL.PAY_MODE_OMISE){
                    submitPay();
                }else if (card.pay_mode == ApiUrlUtIL.PAY_MODE_PAYFORT){
                    apiCallback.onResponse(card);
                }else if(card.pay_mode == ApiUrlUtIL.PAY_MODE_STRIPE){
                    submitPay();
                } else if (card.pay_mode == ApiUrlUtIL.PAY_MODE_CLOUD){
                    submitPay();
                }

                break;
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts the token to get a merchant reference and passes a code-1 result to startPay. Failures
     * and any other code show a network-failure toast.
     */
    private void requestOrderId(){

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        BaseRequest requst = new BaseRequest(token);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REFERENCE_REQUEST), requst, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG","API_GET_USER_INFO e =="+e.getMessage());

                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

                }catch (Exception ex){
                }
            }

            @Override
            public void onResponse(ReferenceResponse response) {
                Log.d("TAG_LOG","API_GET_USER_INFO response");

                if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {


                    Log.d("TAG_LOG","API_GET_USER_INFO response =="+new Gson().toJson(response));

                    startPay(response);

                }else {

                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

                    }catch (Exception ex){

                    }
                }
            }
        });
    }


    private void startPay(ReferenceResponse response) {


    }


    /**
     * Needs a login token. OMISE posts a card-auth request carrying sid. STRIPE posts a Stripe
     * recharge, and CLOUD posts a generic recharge with pay mode 14. All three send the card id,
     * balance, CVV and currency. A loading dialog opens before posting and both callbacks close
     * it.
     */
    private void submitPay(){

        try{

            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
            if (TextUtils.isEmpty(token)){
                Toast.makeText(context,context.getResources().getString(R.string.toast_not_logined),Toast.LENGTH_SHORT).show();
                return;
            }

            String urlPath = null;
            BaseRequest request = null;


            switch (card.pay_mode) {
                case ApiUrlUtIL.PAY_MODE_OMISE:

                    urlPath = ApiUrlUtIL.API_CARD_AUTH;

                    request = new BankCardAuthRequest(token, sid, card.id, balance, cvvCode,currency);
                    break;
                case ApiUrlUtIL.PAY_MODE_STRIPE:

                    urlPath = ApiUrlUtIL.API_RECHARGE_STRIPE_REQUEST;

                    request = new RechargeRequest(token, ApiUrlUtIL.PAY_MODE_STRIPE,balance,card.id,cvvCode,currency);
                    break;
                case ApiUrlUtIL.PAY_MODE_CLOUD:
                    urlPath = ApiUrlUtIL.API_RECHARGE_REQUEST;
                    request = new RechargeRequest(token, ApiUrlUtIL.PAY_MODE_CLOUD,balance,card.id,cvvCode,currency);
                    break;
            }

            Log.d("TAG_LOG", "baseRequest===" + urlPath);
            DialogUtil.showDialog(context);

            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(urlPath), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("TAG_LOG", "submitPay e ==" + e.getMessage());

                    DialogUtil.closeDialog();
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                        alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onResponse(RechargeResponse response) {
                    // Closed before handleCardPayResult, which reopens it for 3-D Secure; the
                    // reverse order would leave no dialog during verification.
                    DialogUtil.closeDialog();

                    Log.d("TAG_LOG", "submitPay response");

                    if (response != null) {

                        Log.d("TAG_LOG", "submitPay response ==" + new Gson().toJson(response));

                        handleCardPayResult(response);


                    } else {

                        try {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                            alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void alertMessage(String info){
        try{
            new AlertDialog.Builder(context).setMessage(info)
                    .setPositiveButton(context.getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }catch (Exception e){
        }
    }

    /**
     * The code is compared as a string, and every code except 5 shows info as a toast. On code 1,
     * CLOUD passes the whole response to the callback. Other modes pass data.auth_transaction_id
     * when data exists, else transaction_id, else info, so the callback receives different types
     * by mode. On code 5 the response is kept and a loading dialog stays up until the host reports
     * the 3DS outcome.
     */
    private void handleCardPayResult(RechargeResponse response){
        try {
            // Concatenation turns a null info into the text "null" instead of failing.
            String message = "" + response.info;
            if (!ApiUrlUtIL.API_CALLBACK_NEED_3DS_CHECK.equals(response.code)) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
                if (card.pay_mode == ApiUrlUtIL.PAY_MODE_CLOUD) {
                    apiCallback.onResponse(response);
                    return;
                }
                if (response.data != null) {
                    apiCallback.onResponse(response.data.auth_transaction_id);
                } else {
                    if (!TextUtils.isEmpty(response.transaction_id)) {
                        apiCallback.onResponse(response.transaction_id);
                    } else {
                        apiCallback.onResponse(response.info);
                    }

                }
            } else if (ApiUrlUtIL.API_CALLBACK_NEED_3DS_CHECK.equals(response.code)) {
                rechargeResponse  = response;
                DialogUtil.showDialog(context);
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught, so other exceptions propagate to the OkHttp
            // callback that called this.
            e.printStackTrace();
        }
    }

    /**
     * Requires rechargeResponse from an earlier code-5 result; without it, it shows a toast and
     * returns. The upload combines the stored order data, the transaction id and PaRes from the
     * host, and the current card, currency and balance. On code 1 in CLOUD mode the callback gets
     * the stored rechargeResponse, not the upload response.
     */
    public void onAuthorization3DSCompleted(String transaction_id, String paRes) {
        if(null == rechargeResponse) {
            Toast.makeText(context,context.getString(R.string.authorization_3ds_failed),Toast.LENGTH_SHORT).show();
            return;
        }
        CloudPayments3dsRequest request = new CloudPayments3dsRequest();
        request.user_id = rechargeResponse.data.user_id;
        request.order_no = rechargeResponse.data.order_no;
        request.TransactionId = transaction_id;
        request.PaRes = paRes;
        request.creditid = card.id;
        request.currency = currency;
        request.pay_mode = card.pay_mode;
        request.balance = balance;
        request.user_type = rechargeResponse.data.user_type;
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_UPLOAD_3DE_RESULT), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<CloudPayments3dsResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "3des upload e ==" + e.getMessage());
                DialogUtil.closeDialog();
                Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CloudPayments3dsResponse response) {
                    Log.d("TAG_LOG", "3des upload success " + new Gson().toJson(response));
                    DialogUtil.closeDialog();
                if(null != response && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    if(card.pay_mode == ApiUrlUtIL.PAY_MODE_CLOUD) {
                        apiCallback.onResponse(rechargeResponse);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.pay_failed_and_retry), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Closes the loading dialog opened in handleCardPayResult. rechargeResponse is kept, so a
     * later completion call can still upload.
     */
    public void onAuthorization3DSFailed(String error) {
        DialogUtil.closeDialog();
        Toast.makeText(context,context.getString(R.string.authorization_3ds_failed),Toast.LENGTH_SHORT).show();
    }

    private static final int TAG_DEVICE_ERR = 3;
    private static final int TAG_DEVICE_NOT_ENOUGH = 4;
    private static final int TAG_DEVICE_NET_ERR = 5;
    private static final int TAG_ACCOUNT_ERR = 6;
    public static final int TAG_BANLANCE_LACK = 7;
    public static final int TAG_NEED_DEPOSIT = 9;

    public static final int TAG_NOT_ENOUGH_MONEY = 10;
    public static final int TAG_NEED_Pre_Authorization = 11;

}
