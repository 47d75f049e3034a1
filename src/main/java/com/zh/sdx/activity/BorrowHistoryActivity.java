/*
 * Shows the signed-in user's lease orders in a swipe-refresh list that can also load more rows. A
 * pull-to-refresh resets the page counter and the shared `objects` list, and a load-more advances
 * the counter; both then call getBorrowHistory, which posts the saved token and appends the
 * returned orders to `objects`. The inner adapter reads that same list to draw each row. A row
 * shows an amount with a currency symbol when the order has one, and otherwise its remarks or a
 * status label. Tapping a row opens BorrowDetailActivity with that order's id.
 */
package com.zh.sdx.activity;

import android.content.Context;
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
import com.zh.sdx.net.bean.response.BorrowHistoryResponse;
import com.zh.sdx.net.bean.response.Leaseorder;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/** 租借记录 */
public class BorrowHistoryActivity extends AppCompatActivity
		implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {

	private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
	private RecyclerViewAdapter adapter;
	/**
	 * Page index: onRefresh sets it back to 0 and each onListLoad adds 1, so after a refresh and
	 * two load-more calls it is 2.
	 */
	private int currentPage;
	/**
	 * Rows shared by the network callbacks and the adapter; only onRefresh empties it, and each
	 * successful response adds to its end.
	 */
	private List<Leaseorder> objects = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_history);
		initView();

	}

	private void initView() {
		// The action bar is swapped for a custom layout that holds the title view fre_area found
		// below.
		getSupportActionBar().setDisplayShowCustomEnabled(true); // 使自定义生效
		getSupportActionBar().setCustomView(R.layout.actionbar_base); // 自定义视图
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}

		TextView mTitleTv = ((TextView) findViewById(R.id.fre_area));
		mTitleTv.setText(getResources().getText(R.string.lable_name_borrow_history));

		swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.borrow_list);
		swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		swipeRefreshRecyclerView.setOnListLoadListener(this);
		swipeRefreshRecyclerView.setOnRefreshListener(this);
		adapter = new RecyclerViewAdapter();
		swipeRefreshRecyclerView.setAdapter(adapter);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout emptyView = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
		swipeRefreshRecyclerView.setEmptyView(emptyView);
		// Text the list shows once it is marked load-completed in onResponse.
		swipeRefreshRecyclerView.getLoadConfig()
				.setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
		swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
	}

	@Override
	public void onRefresh() {
		currentPage = 0;
		// The list is emptied and the adapter told before the new request, so old rows disappear
		// at once and the adapter never binds positions past the emptied list.
		objects.clear();
		adapter.notifyDataSetChanged();
		getBorrowHistory();
	}

	@Override
	public void onListLoad() {
		currentPage++;
		getBorrowHistory();
	}

	private void getBorrowHistory() {
		Log.d("TAG_LOG", "API_BORROW_HISTORY start");
		String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
		// Without a saved token no request is sent, and only a not-logged-in toast is shown.
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(BorrowHistoryActivity.this, getResources().getString(R.string.toast_not_logined),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_BORROW_HISTORY);
		BaseTokenRequest getShopRequest = new BaseTokenRequest(token);
		OkHttpClientManager.postAsyn(url, getShopRequest, OkHttpClientManager.RequestType.JSON,
				new OkHttpClientManager.ResultCallback<BorrowHistoryResponse>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.toString());
						// 解析异常代表没有数据了（info格式的数据）
						if (e != null && !TextUtils.isEmpty(e.getMessage())
								&& e.getMessage().contains("Expected BEGIN_OBJECT but was STRING")) {
							// A Gson message saying a string arrived where an object was expected
							// is read as an empty history, so this toast differs from the generic
							// load-failure one below.
							Toast.makeText(BorrowHistoryActivity.this,
									getResources().getString(R.string.toast_no_borrow_history), Toast.LENGTH_SHORT)
									.show();
						} else {
							// 接口请求失败
							Toast.makeText(BorrowHistoryActivity.this,
									getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
						}

						// Both flags are cleared because either a refresh or a load-more may have
						// started this request.
						swipeRefreshRecyclerView.setLoading(false);
						swipeRefreshRecyclerView.setRefreshing(false);
					}

					@Override
					public void onResponse(BorrowHistoryResponse response) {
						Log.d("TAG_LOG", "API_GET_SELLER response");
						// Codes of 1 or less count as success, so 0 and 1 add rows, while a code
						// of 2 shows the server's info text as a toast instead.
						if (response != null && response.code <= 1) {

							Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));

							// Rows are added, not replaced, so pages from successive load-more
							// calls pile up; a fresh start relies on onRefresh having cleared the
							// list first.
							objects.addAll(response.leaseorder);

							adapter.notifyDataSetChanged();
						} else if (response != null) {
							// 接口请求失败
							Toast.makeText(BorrowHistoryActivity.this, "" + response.info, Toast.LENGTH_SHORT).show();
						}

						swipeRefreshRecyclerView.setLoading(false);
						swipeRefreshRecyclerView.setRefreshing(false);
						// Set after every non-error response, including a failed code, so the list
						// then shows the no-more-data text.
						swipeRefreshRecyclerView.setLoadCompleted(true);
					}
				});
	}

	/**
	 * Only the back arrow's id is handled, and it closes the screen; clicks from any other id do
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_finish:
			finish();
			break;
		default:
			break;

		}

	}

	class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public int getItemCount() {
			return objects.size();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new MyViewHolder(LayoutInflater.from(BorrowHistoryActivity.this)
					.inflate(R.layout.recycler_view_item_borrow_history, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int i) {

			// The order is final so the click listener created below can read its id after binding
			// ends.
			final Leaseorder entity = objects.get(i);

			MyViewHolder holder = (MyViewHolder) myViewHolder;

			holder.tv_shop_name.setText(entity.name);
			holder.tv_time.setText(entity.date);

			// 当前状态 1借用中 2归还完成 3超时未还 4异常关闭
			if (!TextUtils.isEmpty(entity.payable_amount)) {
				// When an amount is present, the symbol comes from the order itself, or else from
				// the currency saved in preferences.
				holder.tv_cost.setText(entity.payable_amount);
				holder.tv_currency_symbol.setVisibility(View.VISIBLE);
				String currentCurrency = entity.currency_symbol;
				if (TextUtils.isEmpty(currentCurrency)) {
					currentCurrency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
				}
				if (!TextUtils.isEmpty(currentCurrency)) {
					holder.tv_currency_symbol.setText(currentCurrency);
				}

			} else {
				// Non-empty remarks take priority over the status label.
				if (!TextUtils.isEmpty(entity.remarks)) {
					holder.tv_cost.setText(entity.remarks);
				} else {
					switch (entity.status) {
					case 1:
						holder.tv_cost.setText((getResources().getString(R.string.tag_borrow_ing)));
						break;
					case 2:
						holder.tv_cost.setText(getResources().getString(R.string.tag_borrow_finished));
						break;
					case 3:
						holder.tv_cost.setText(getResources().getString(R.string.tag_order_over_time));
						break;
					case 4:
						holder.tv_cost.setText(getResources().getString(R.string.tag_order_unnormal));
						break;
					default:
						// An unknown status falls back to remarks, which are empty in this branch,
						// so the cost text is set to that empty value.
						holder.tv_cost.setText(entity.remarks);
						break;
					}
				}
				// With no amount there is nothing to price, so the symbol view is hidden.
				holder.tv_currency_symbol.setVisibility(View.GONE);
			}

			// The listener is set again on every bind so a recycled row opens the order now shown
			// in it.
			holder.my_list_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					BorrowDetailActivity.start(BorrowHistoryActivity.this, String.valueOf(entity.id));
				}
			});

		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			LinearLayout my_list_item;
			TextView tv_shop_name;
			TextView tv_time;
			TextView tv_cost;
			TextView tv_currency_symbol;

			public MyViewHolder(View view) {
				super(view);
				my_list_item = (LinearLayout) view.findViewById(R.id.my_list_item);
				tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_cost = (TextView) view.findViewById(R.id.tv_cost);
				tv_currency_symbol = (TextView) view.findViewById(R.id.tv_currency_symbol);

			}
		}
	}
}
