/*
 * Shows a searchable, pull-to-refresh list of sellers and fills each row with stock figures
 * fetched for that row. A refresh or a submitted search clears the list and calls getShopList, and
 * a load-more event calls it as well. getShopList reads the location request kept on
 * MainActivity.mainActivity, or builds one from the search text, and appends the server's list to
 * objects. RecyclerViewAdapter draws objects, and each bind starts getSellerStock, whose result
 * lands in the row only while the row's tag still holds that seller's id. Tapping a row opens
 * ShopDetailActivity with the seller passed as an extra.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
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
import com.zh.sdx.net.bean.requst.GetSellerRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener, SearchView.OnQueryTextListener {
    private RecyclerViewAdapter adapter;
    private SearchView sv_search;
    /**
     * Backing list shared by the adapter and both network callbacks. Only responses append to it,
     * and only onRefresh and onQueryTextSubmit empty it, each time before they send a new request.
     */
    private List<GetSellerResponse> objects = new ArrayList<>();
    /**
     * Extra key under which a row's GetSellerResponse is passed to ShopDetailActivity.
     */
    public static final String TAG_SHOP_DETAIL = "TAG_SHOP_DETAIL";
    /**
     * Reset to 0 on refresh or search, and raised by one on each load-more event.
     */
    private int currentPage;
    private static final int PAGESIZE = 10;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Latest text from the search view. Null or empty means the location-based request is used.
     */
    private String searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initView();
    }

    /**
     * Wires the custom action bar title, the search listener, the list's layout manager, both list
     * listeners and the adapter. It then installs the empty view and the end-of-list text.
     * autoRefresh comes last, after everything it relies on is attached.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // The action bar's elevation is only changed on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.activity_name_shop_list));
        sv_search = findViewById(R.id.sv_search);
        sv_search.setOnQueryTextListener(this);
        swipeRefreshRecyclerView = findViewById(R.id.shop_list);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        // Inflated with no parent, so layout params on the empty layout's root aren't applied
        // here.
        LinearLayout emptyView = (LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_empty,null);
        swipeRefreshRecyclerView.setEmptyView(emptyView);
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request means old rows don't linger, and the fresh
        // result isn't appended after the previous one.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
    }

    @Override
    public void onListLoad() {
        // Only the counter moves here. getShopList appends the response to objects rather than
        // replacing it.
        currentPage++;
        getShopList();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The text is only stored, so typing doesn't reload. The next refresh, submit or load-more
        // uses it. Clearing the box to empty switches later requests back to the location request.
        searchStr = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView go on with its default submit handling.
        searchStr = query;
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
        return false;
    }

    private void getShopList() {
        Log.d("TAG_LOG","getShopList start");
        // With no MainActivity instance there is no location request to read, so nothing is sent.
        if (MainActivity.mainActivity == null)
            return;
        // A missing request or a latitude of zero or below counts as no location fix. The user
        // gets a toast, the indicators stop and no request is sent.
        if (MainActivity.mainActivity.getSellerRequest == null || MainActivity.mainActivity.getSellerRequest.latitude <= 0) {
            Toast.makeText(this, getResources().getString(R.string.toast_location_not_found), Toast.LENGTH_SHORT).show();
            swipeRefreshRecyclerView.setLoading(false);
            swipeRefreshRecyclerView.setRefreshing(false);
            return;
        }
        GetSellerRequest getSellerRequest;
        // A non-empty search replaces the location request with one built from the text alone. The
        // location check above still has to pass first.
        if (TextUtils.isEmpty(searchStr)) {
            getSellerRequest = MainActivity.mainActivity.getSellerRequest;
        } else {
            getSellerRequest = new GetSellerRequest(searchStr);
        }
        // Posted as JSON. Both callbacks stop the refresh and load indicators, on success, on a
        // null body and on error alike.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER), getSellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                Log.d("TAG_LOG","API_GET_SELLER e =="+e.getMessage());
                Toast.makeText(ShopListActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(List<GetSellerResponse> getSellerResponses) {
                Log.d("TAG_LOG","API_GET_SELLER response");
                if (getSellerResponses != null) {
                    Log.d("TAG_LOG","API_GET_SELLER response =="+new Gson().toJson(getSellerResponses));
                    // Appended, not replaced. Refresh and submit empty objects first, so appending
                    // yields just the fresh list, while a load-more adds after the rows already
                    // shown.
                    objects.addAll(getSellerResponses);
                    adapter.notifyDataSetChanged();
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                    // Marks loading as completed after every non-null response. The completed text
                    // shown is the one set in initView.
                    swipeRefreshRecyclerView.setLoadCompleted(true);
                } else {
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Only the back-arrow id is handled. Any other id falls through and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    /**
     * Inner class, so it reads the activity's objects list and starts activities through
     * ShopListActivity.this.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(
                    ShopListActivity.this).inflate(R.layout.recycler_view_item_income, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final GetSellerResponse item = objects.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.text_shop_name.setText(item.name);
            myViewHolder.text_shop_addr.setText(item.addr);
            myViewHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
                    // This putExtra overload needs GetSellerResponse to be Serializable or
                    // Parcelable. item is final so the listener can capture the seller bound at
                    // this position.
                    intent.putExtra(TAG_SHOP_DETAIL, item);
                    startActivity(intent);
                }
            });
            // Stock figures are requested on every bind, so a row scrolled back into view asks
            // again. The result is written into the holder only while it still shows this seller.
            myViewHolder.text_shop_borrow.setText("");
            myViewHolder.text_shop_back.setText("");
            // The blank texts set just above keep a recycled holder from showing the previous
            // seller's figures while the request is out. The tag is the autoboxed Integer of
            // item.id, which the callback compares by value.
            myViewHolder.itemView.setTag(item.id);
            getSellerStock(item.id, new ApiCallback<GetSellerStockResponose>() {
                @Override
                public void onResponse(final GetSellerStockResponose response) {
                    // Example: a holder bound to seller 5 and then rebound to seller 9 has tag 9,
                    // so when seller 5's stock arrives the equals test fails and the row is left
                    // alone. stock fills the borrow text and surplus fills the back text.
                    if (response != null && Integer.valueOf(item.id).equals(holder.itemView.getTag())) {
                        ((MyViewHolder) holder).text_shop_borrow.setText(String.valueOf(response.stock));
                        ((MyViewHolder) holder).text_shop_back.setText(String.valueOf(response.surplus));
                    }
                }

                @Override
                public void onError(int requestCode, String msg) {

                }
            });
        }


        /**
         * Looks up the row's views once per holder, so binding doesn't search the view tree each
         * time.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView text_shop_name, text_shop_addr, text_shop_borrow, text_shop_back;
            LinearLayout my_list_item;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = view.findViewById(R.id.my_list_item);
                text_shop_name = view.findViewById(R.id.text_shop_name);
                text_shop_addr = view.findViewById(R.id.text_shop_addr);
                text_shop_borrow = view.findViewById(R.id.text_shop_borrow);
                text_shop_back = view.findViewById(R.id.text_shop_back);
            }
        }
    }

    /**
     * Failures are only logged. apiCallback gets neither onResponse nor onError, so the row's
     * stock fields stay blank.
     */
    private void getSellerStock(int id, final ApiCallback apiCallback) {
        Log.d("TAG_LOG","API_GET_SELLER_STOCK start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_STOCK), new GetSellerStockRequest(id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {

            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                Log.d("TAG_LOG","API_GET_SELLER_STOCK e =="+e.getMessage());
            }

            @Override
            public void onResponse(GetSellerStockResponose getSellerStockResponose) {
                Log.d("TAG_LOG","API_GET_SELLER_STOCK response");
                if (getSellerStockResponose != null) {
                    Log.d("TAG_LOG","API_GET_SELLER_STOCK response =="+new Gson().toJson(getSellerStockResponose));
                    apiCallback.onResponse(getSellerStockResponose);
                }
            }
        });
    }
}
