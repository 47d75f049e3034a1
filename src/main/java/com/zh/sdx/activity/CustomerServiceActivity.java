/*
 * Shows help questions with answers that expand and collapse, and offers a button that dials phone
 * support. On creation it sets up the action bar and the list, then fills the list from the help
 * response cached in MainActivity's static field, or requests it from the server when nothing is
 * cached. A fetched response is cached only if it carries a service phone number, and the phone
 * button reads the number from that cache. The pull-to-refresh and load-more callbacks only reset
 * the list's indicators, so no data is fetched after the first load.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.net.bean.response.helpList.HelpItem;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshAdapterView.OnListLoadListener {
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerViewAdapter adapter;
    /**
     * The adapter reads this field on every call. The field is replaced with a new list rather
     * than filled in place, so the adapter always shows the list assigned last.
     */
    private List<HelpItem> objects = new ArrayList<>();
    private HelpListResponse helpListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The title view and the back arrow handled in onClick come from this custom layout, so
        // the lookup of fre_area below works only after this call.
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView tv_area_name = findViewById(R.id.fre_area);
        tv_area_name.setText(getResources().getText(R.string.activity_name_customer_service));

        swipeRefreshRecyclerView = findViewById(R.id.question_list);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, and the list shows it when it has no items.
        LinearLayout view_empty = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(view_empty);
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        // The list starts idle with loading marked complete, so scrolling to the end shows the
        // no-more text instead of asking for another page.
        swipeRefreshRecyclerView.setLoading(false);
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    private void initData() {
        if (MainActivity.helpListResponse != null) {
            // The adapter was set in initView, but it reads the field when it is called, so
            // assigning the cached list during onCreate is enough for the first layout.
            objects = MainActivity.helpListResponse.help;
        } else {
            //刷新服务器获取 帮助 和 对应电话客服
            swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {

                @Override
                public void onError(int code, String message) {
                    // On failure the list keeps its current contents, and nothing is cached, so
                    // the next visit asks the server again.
                    Toast.makeText(CustomerServiceActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                }

                @Override
                public void onResponse(HelpListResponse response) {
                    // A response with an empty service phone is still shown, but it is not cached,
                    // so later visits fetch it again and the phone button does nothing.
                    if (response != null && !TextUtils.isEmpty(response.servicephone)) {
                        //保存信息
                        MainActivity.helpListResponse = response;
                    }
                    objects = response.help;
                    // The list is already on screen here, so without this notify the new items
                    // would not appear.
                    adapter.notifyDataSetChanged();
                    swipeRefreshRecyclerView.setLoading(false);
                    swipeRefreshRecyclerView.setRefreshing(false);
                    swipeRefreshRecyclerView.setLoadCompleted(true);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // All help items come in one response, so a pull only stops the indicators and keeps
        // load-more marked complete.
        swipeRefreshRecyclerView.setLoading(false);
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    @Override
    public void onListLoad() {
        // There is no second page, so a load-more request ends at once in the completed state.
        swipeRefreshRecyclerView.setLoading(false);
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_service_onlne:
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_service_phone:
                // Without a cached response that holds a number, for example after a failed fetch,
                // the tap does nothing.
                if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
                    Helper.callPhone(this, MainActivity.helpListResponse.servicephone);
                }
                break;
        }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(CustomerServiceActivity.this).inflate(R.layout.recycler_view_item_questions, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Each bind hides the answer and resets the arrow, so a recycled row never shows
            // another row's expanded state; as a result a row collapses again after it scrolls
            // off.
            HelpItem helpItem = objects.get(position);
            ((MyViewHolder) holder).tv_question.setText(helpItem.question);
            ((MyViewHolder) holder).tv_question_answer.setText(helpItem.answer);
            ((MyViewHolder) holder).tv_question_answer.setVisibility(View.GONE);
            ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
            ((MyViewHolder) holder).ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row toggles the answer's visibility, and the arrow follows it:
                    // right when collapsed, down when expanded.
                    if (((MyViewHolder) holder).tv_question_answer.getVisibility() == View.VISIBLE) {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.GONE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                    } else {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                    }
                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_click;
            TextView tv_question;
            TextView tv_question_answer;
            ImageView img_arrow;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_click = itemView.findViewById(R.id.ll_click);
                tv_question = itemView.findViewById(R.id.tv_question);
                tv_question_answer = itemView.findViewById(R.id.tv_question_answer);
                img_arrow = itemView.findViewById(R.id.img_arrow);
            }
        }
    }
}
