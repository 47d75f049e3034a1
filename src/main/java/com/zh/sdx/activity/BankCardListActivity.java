/*
 * Lists the signed-in user's saved payment cards in a pull-to-refresh list and lets the user add a
 * card or open an existing one. initView sets up the list and starts the first load. onRefresh
 * empties the cached list and onListLoad advances the page; both then call getCardList, whose
 * asynchronous callback appends cards to objects, notifies the adapter and resets the indicators.
 * The add button opens a sheet built from the app-wide userInfo payment methods, and the chosen
 * mode decides the next step. Tapping a row opens BankCardAddActivity with that card.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.requst.ReferenceRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.net.bean.response.ReferenceResponse;
import com.zh.sdx.net.bean.response.userInfo.PaymentMethod;
import com.zh.sdx.uiPlugin.ActionSheetDialog;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class BankCardListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {

    private static final String LOG_TAG = "TAG_LOG";

    /**
     * Read by onResume. This class only ever sets it to false, in onCreate, so a true value has to
     * come from outside the class.
     */
    public static boolean needRefresh = false;

    /**
     * Zero-based page index: onRefresh resets it to 0 and each onListLoad adds one.
     */
    private int currentPage;
    private static final int PAGESIZE = 10;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Backing list for the adapter. A refresh clears it and each non-empty response appends to it,
     * so loaded pages build up in the order their responses arrive.
     */
    private List<BankCardListResponse.Card> objects = new ArrayList<BankCardListResponse.Card>();
    private RecyclerViewAdapter adapter;
    /**
     * The last payment mode picked in the payment sheet.
     */
    private int payMode;

    /**
     * Merchant reference saved from a successful requestOrderId response.
     */
    private String auth_transaction_id;

    /**
     * Returns true only when there is an active network that reports itself connected. When there
     * is no active network, getActiveNetworkInfo gives null and the result is false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        Boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        // Clearing the flag here means the first onResume does not start a second refresh on top
        // of the one initView already starts.
        needRefresh = false;
        initView();
    }

    /**
     * Chooses the action by the clicked view's id: the add-card button opens the payment sheet and
     * the back arrow closes the screen. Any other id is ignored.
     */
    public void onClick(View vs) {
        switch (vs.getId()) {
            case R.id.btn_add_card:
                choosePayment();
                break;
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is not cleared here, so every resume refreshes the list again for as long as it
        // stays true.
        if (needRefresh) {
            try {
                swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);

        // The elevation setter is only called on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.my_credit_card));

        swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.list_bank_card);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The activity is both listeners: a pull calls onRefresh and a load-more request calls
        // onListLoad.
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and given to the list as its empty-state view.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(layout);

        // Text for the completed state, which getCardList sets after every response it handles.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));

        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }


    @Override
    public void onRefresh() {
        // The adapter is notified right after the clear so that its item count matches the empty
        // list before the asynchronous request returns.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getCardList();
    }

    @Override
    public void onListLoad() {

        // The page advances before the request, and any cards that come back are added after the
        // ones already shown.
        currentPage++;
        getCardList();
    }

    /**
     * Without a stored token this shows a toast, stops the refresh indicator and returns before
     * any request is sent.
     */
    private void getCardList() {
        Log.d(LOG_TAG, "getCardList start");

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        if (TextUtils.isEmpty(token)) {
            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            swipeRefreshRecyclerView.setRefreshing(false);
            return;
        }

        // The request body carries only the stored token.
        BaseTokenRequest request = new BaseTokenRequest(token);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(LOG_TAG, "API_GET_SELLER e ==" + e.getMessage());
                try {
                    Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }

            }


            @Override
            public void onResponse(BankCardListResponse response) {
                Log.d(LOG_TAG, "API_GET_SELLER response");

                try {
                    // There are three outcomes. A non-empty list is appended. An empty or missing
                    // list with the success code shows a "no data" toast. Any other code shows the
                    // server's info text. A null response only resets the indicators.
                    if (response != null && response.list != null && response.list.size() > 0) {
                        Log.d(LOG_TAG, "API_GET_SELLER response ==" + new Gson().toJson(response));
                        objects.addAll(response.list);
                        adapter.notifyDataSetChanged();
                    } else if (response != null) {
                        if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.lable_name_no_data), Toast.LENGTH_SHORT).show();
                        } else {
                            // Prefixing "" makes the text a String even when info is null; in that
                            // case the toast reads "null".
                            Toast.makeText(BankCardListActivity.this, "" + response.info, Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Runs on every path that doesn't throw, including a null response, so each
                    // handled response marks loading as completed.
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                    swipeRefreshRecyclerView.setLoadCompleted(true);

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the token and amount to the recharge-reference endpoint. On the success code it stores
     * merchant_reference in auth_transaction_id. A failed request or any other code shows the
     * network-failure toast, and any exception from that toast is swallowed.
     */
    private void requestOrderId(final double moneyCount) {

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REFERENCE_REQUEST), new ReferenceRequest(token, moneyCount), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(LOG_TAG, "API_GET_USER_INFO e ==" + e.getMessage());

                try {
                    Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onResponse(ReferenceResponse response) {
                Log.d(LOG_TAG, "API_GET_USER_INFO response");
                if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    Log.d(LOG_TAG, "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                    BankCardListActivity.this.auth_transaction_id = response.merchant_reference;
                } else {

                    try {
                        Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Offers every payment method in userInfo except PAY_MODE_NICE. Any exception while building
     * the dialog is printed and no dialog is shown.
     */
    private void choosePayment() {
        try {
            ActionSheetDialog paymentMethodDialog = new ActionSheetDialog(this)
                    .builder()
                    .setTitle(getString(R.string.choose_payment_card))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            // A null userInfo or payment method list throws here, and the catch below then stops
            // the dialog from showing.
            for (int i = 0; i < MyApplication.myApplication.userInfo.paymentMethod.size(); i++) {
                PaymentMethod method = MyApplication.myApplication.userInfo.paymentMethod.get(i);
                // Each sheet item carries its PaymentMethod object, which the click listener gets
                // back as its object argument.
                if (method.pay_mode != ApiUrlUtIL.PAY_MODE_NICE)
                    paymentMethodDialog.addSheetItem(method.pay_sign, ActionSheetDialog.SheetItemColor.Black, method, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which, Object object) {
                            // The object passed back is the PaymentMethod that was attached to
                            // this item.
                            PaymentMethod method = (PaymentMethod) object;
                            payMode = method.pay_mode;

                            // OMISE, STRIPE and CLOUD open the add-card screen and pass the chosen
                            // mode to it. PAYFORT only requests a merchant reference, and other
                            // modes do nothing.
                            if (payMode == ApiUrlUtIL.PAY_MODE_OMISE || payMode == ApiUrlUtIL.PAY_MODE_STRIPE || payMode == ApiUrlUtIL.PAY_MODE_CLOUD) {
                                Intent intent = new Intent(BankCardListActivity.this, BankCardAddActivity.class);
                                intent.putExtra("TAG_PAY_MODE", payMode);
                                startActivity(intent);
                            } else if (payMode == ApiUrlUtIL.PAY_MODE_PAYFORT) {

                              // Always asks for a reference of 0.01. The result arrives later and
                              // is stored in auth_transaction_id.
                              requestOrderId(0.01);


                            }
                        }
                    });
            }

            paymentMethodDialog.show(null, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Finds the first payment method whose pay_mode matches and returns its pay_sign. If nothing
     * matches, or an exception is thrown (for example, userInfo is null), it returns "". The row
     * label then begins with the colon, as ":  " followed by the card number.
     */
    private String getCardType(int payMode) {
        try {
            for (PaymentMethod method : MyApplication.myApplication.userInfo.paymentMethod) {
                if (method.pay_mode == payMode) {
                    return method.pay_sign;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";

    }


    /**
     * Reads the activity's objects list directly, so every change to that list needs a notify call
     * before the view reflects it.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(BankCardListActivity.this)
                    .inflate(R.layout.recycler_view_item_bank_card, parent, false);
            return new MyViewHolder(v);
        }

        @Override

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BankCardListResponse.Card item = objects.get(position);
            // The first line reads "<pay_sign>:  <credit_card>" and the second shows the
            // expiration date.
            String cardType = getCardType(item.pay_mode);
            ((MyViewHolder) holder).tv_card_number.setText(cardType + ":  " + item.credit_card);
            ((MyViewHolder) holder).tv_card_remark.setText(item.expiration_date);

            ((MyViewHolder) holder).my_list_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            ((MyViewHolder) holder).my_list_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An existing card is passed under TAG_BANK_INFO, while new cards are started
                    // with TAG_PAY_MODE. The putExtra call compiles only because Card is
                    // Serializable or Parcelable.
                    Intent intent = new Intent(BankCardListActivity.this, BankCardAddActivity.class);
                    intent.putExtra("TAG_BANK_INFO", item);
                    startActivity(intent);

                }
            });
        }


        /**
         * Holds the row container and its two text views, looked up once for each inflated row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_card_number;

            TextView tv_card_remark;
            LinearLayout my_list_item;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = (LinearLayout) view.findViewById(R.id.my_list_item);
                tv_card_number = (TextView) view.findViewById(R.id.tv_card_number);
                tv_card_remark = (TextView) view.findViewById(R.id.tv_card_remark);
            }
        }
    }
}
