/*
 * Shows one lease order, fetched by the id passed in the start intent. onCreate binds the views,
 * reads the id and calls getBorrowInfo, which stores the returned Leaseorder and fills the screen
 * through initData. For an order that has a start time but no end time, initData shows the elapsed
 * time and starts a one-second Timer that counts until onDestroy cancels it. Tapping the shop name
 * fetches the seller of the loaded order and opens ShopDetailActivity with that seller.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BorrowInfoRequest;
import com.zh.sdx.net.bean.requst.GetSellerInfoRequest;
import com.zh.sdx.net.bean.response.BorrowInfoResponse;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;
import com.zh.sdx.net.bean.response.Leaseorder;
import com.zh.sdx.util.NumberUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BorrowDetailActivity extends AppCompatActivity {
    private TextView tv_order_cost;
    private TextView tv_borrow_time;
    private TextView tv_order_id;
    private TextView tv_order_name;
    private TextView tv_order_status;
    private TextView tv_order_start_time;
    private TextView tv_order_end_time;
    private TextView tv_shop_name;
    private TextView tv_item_id;
    private TextView tv_device_id;
    private String id;
    /**
     * Null until getBorrowInfo gets a response with an order; getDetail checks this before using
     * sid.
     */
    private Leaseorder leaseorder;
    /**
     * Elapsed seconds of an ongoing order; initData seeds it from starttime and the timer adds one
     * each tick.
     */
    private long boorrowTime = 0;
    private Timer timer;
    public static final String TAG_BORROW_INFO = "TAG_BORROW_INFO";
    public static final String TAG_BORROW_ID = "tag_borrow_id";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, BorrowDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TAG_BORROW_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_detail);
        initView();
        // The id is read before getBorrowInfo, which sends it in the request.
        id = getIntent().getStringExtra(TAG_BORROW_ID);

        getBorrowInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the counting timer so its tasks no longer post updates after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView tag = findViewById(R.id.fre_area);
        tag.setText(getResources().getText(R.string.app_name));

        tv_order_cost = findViewById(R.id.tv_order_cost);
        tv_borrow_time = findViewById(R.id.tv_borrow_time);
        tv_order_id = findViewById(R.id.tv_order_id);
        tv_order_name = findViewById(R.id.tv_order_name);
        tv_order_status = findViewById(R.id.tv_order_status);
        tv_order_start_time = findViewById(R.id.tv_order_start_time);
        tv_order_end_time = findViewById(R.id.tv_order_end_time);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_item_id = findViewById(R.id.tv_item_id);
        tv_device_id = findViewById(R.id.tv_device_id);


    }

    /**
     * Times are Unix seconds, since they are compared with currentTimeMillis divided by 1000. With
     * starttime 1000 and endtime 4600, secondToTime gets 3600. With only starttime 1000 and a
     * current time of 1300, boorrowTime becomes 300 and the timer counts on from there. A start
     * later than the clock leaves it at 0.
     */
    private void initData() {
        tv_order_cost.setText(leaseorder.payable_amount);
        if (leaseorder.starttime > 0 && leaseorder.endtime > 0) {
            tv_borrow_time.setText(NumberUtil.secondToTime(this, leaseorder.endtime - leaseorder.starttime));
        } else if (leaseorder.starttime > 0) {
            long currentTime = (System.currentTimeMillis() / 1000);
            if (currentTime >= leaseorder.starttime)
                boorrowTime = currentTime - leaseorder.starttime;
            tv_borrow_time.setText(NumberUtil.secondToTime(this, boorrowTime));
            updateTime();
        }
        tv_order_id.setText(leaseorder.order_no);
        tv_order_name.setText(leaseorder.name);

        // Status codes 1 to 4 map to fixed strings; any other code shows the order's remarks text.
        switch (leaseorder.status) {
            case 1:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_ing));
                break;
            case 2:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_finished));
                break;
            case 3:
                tv_order_status.setText(getResources().getString(R.string.tag_order_over_time));
                break;
            case 4:
                tv_order_status.setText(getResources().getString(R.string.tag_order_unnormal));
                break;
            default:
                tv_order_status.setText(leaseorder.remarks);
                break;
        }
        tv_order_start_time.setText(NumberUtil.stampToDate(leaseorder.starttime));
        // The end time is shown only once the order has one, and the start time is formatted
        // unconditionally.
        if (leaseorder.endtime > 0) {
            tv_order_end_time.setText(NumberUtil.stampToDate(leaseorder.endtime));
        }
        tv_item_id.setText(leaseorder.deviceid);
        tv_device_id.setText(leaseorder.cabinetid);

    }

    /**
     * Fires every 1000 ms after a one-second delay on a Timer thread, until the screen is
     * destroyed. The increment and setText are posted to the UI thread, since views may only be
     * touched there. Each tick adds exactly one second regardless of real elapsed time.
     */
    private void updateTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the increment and the redraw run on the UI thread, the same thread
                        // initData wrote boorrowTime on.
                        boorrowTime++;
                        tv_borrow_time.setText(NumberUtil.secondToTime(BorrowDetailActivity.this, boorrowTime));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Back arrow closes the screen; the shop name opens the seller detail.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.tv_shop_name:
                getDetail();
                break;
        }

    }

    /**
     * Errors are only logged, so a failed load leaves the screen empty and leaseorder null.
     */
    private void getBorrowInfo() {
        Log.d("TAG_LOG", "API_BORROW_INFO start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_BORROW_INFO), new BorrowInfoRequest(String.valueOf(id)), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_BORROW_INFO e ==" + e.getMessage());

            }

            @Override
            public void onResponse(BorrowInfoResponse response) {
                if (response != null && response.leaseorder != null) {
                    leaseorder = response.leaseorder;
                    // The shop name is set here rather than in initData; concatenating with ""
                    // turns a null sellername into the text "null".
                    tv_shop_name.setText("" + response.leaseorder.sellername);

                    initData();
                }

            }

        });
    }

    private void getDetail() {
        // The order has not been loaded yet
        if (leaseorder == null) {
            return;
        }
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        // Looks up the seller by the order's sid and hands the whole response to
        // ShopDetailActivity under TAG_SHOP_INFO. An error or a null response shows the
        // parse-failure toast.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_INFO), new GetSellerInfoRequest(leaseorder.sid), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(GetSellerInfoResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER_INFO response ==" + new Gson().toJson(response));
                    Intent intent = new Intent(BorrowDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra(ShopDetailActivity.TAG_SHOP_INFO, response);
                    startActivity(intent);

                } else {
                    Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                }

            }

        });
    }
}
