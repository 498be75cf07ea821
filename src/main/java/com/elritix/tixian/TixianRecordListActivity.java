/*
 * Shows the user's withdrawal records as a paged, pull-to-refresh list, where tapping a row opens
 * its detail screen. onCreate sets needLoad and builds the views and listeners, and the first
 * onResume then requests page 1. loadRecords asks TixianApi for one page. On state code 0 it
 * clears the list for page 1 or appends to it for later pages, and it turns load-more off after a
 * short page. Pull-to-refresh reloads page 1 unless a load is already running, and load-more asks
 * for the page after pageNum.
 */
package com.elritix.tixian;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.tixian.entity.TixianRecord;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class TixianRecordListActivity extends BaseActivity {

    private View backView;
    private RecyclerView recyclerView;
    /**
     * The adapter is built on this list in initViews, and loadRecords only changes it in place
     * with clear and addAll before notifyDataSetChanged.
     */
    private ArrayList<TixianRecord> records = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreAdapter<TixianRecord> adapter;
    /**
     * Last page that came back with state code 0; starts at 0, so the first load-more after a
     * page-1 load asks for page 2.
     */
    private int pageNum;
    /**
     * Set in onCreate and cleared by the first onResume, so the first page loads once per activity
     * instance, not on every return to the screen.
     */
    private boolean needLoad;
    private void loadRecords(int page) {
        TixianApi.withdrawalRecordList(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Stops the spinner and clears the adapter's loading flag so a later refresh or
                // load-more can run again; no message is shown here.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }
            @Override
            public void onResult(boolean isSuccess, int stateCode, Object result) {
                // If the activity is finishing, nothing below runs, including the
                // setLoading(false) at the end.
                if (isFinishing()) return;

                refreshLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo info = (JsonInfo) result;
                    if (stateCode == 0) {
                        // This local shadows the field, which is why the field is written as
                        // TixianRecordListActivity.this.records below.
                        ArrayList<TixianRecord> records = (ArrayList<TixianRecord>) info.getData();
                        // pageNum only advances on success, so after a failed load-more the next
                        // one asks for the same page again.
                        pageNum = page;
                        // Page 1 replaces the contents and turns load-more back on, because a
                        // short earlier page may have turned it off.
                        if (page == 1) {
                            TixianRecordListActivity.this.records.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (records != null) {
                            TixianRecordListActivity.this.records.addAll(records);
                        }
                        adapter.notifyDataSetChanged();

                        // Fewer than 20 items is taken as the last page: a full 20 keeps load-more
                        // on, while 7 items or a null list turns it off.
                        if (records == null || records.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    }
                    else {
                        ToastUtil.showToast(info.getMsg());
                    }

                }
                else {
                    // On failure the result is taken to be the message text.
                    ToastUtil.showToast(((String) result));
                }

                // Reached after success and after both failure branches, so the next load-more can
                // fire.
                adapter.setLoading(false);

            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(backClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is dropped, and only the spinner is stopped.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // Marks the adapter as loading before the request; loadRecords clears it with
                // setLoading(false) when the reply arrives.
                adapter.setLoadingFlag(true);
                loadRecords(1);
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(pageNum+1);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes straight into the list the adapter was built on.
                TixianRecord record = records.get(position);
                if (record != null) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the record's cashId under the key "id".
                    bundle.putLong("id", record.cashId);
                    navigateWithBundle(TixianRecordDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("提现记录");
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        // The spinner shows at once because onResume starts the first load.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView)findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LoadMoreAdapter<TixianRecord>(this, recyclerView,
                                    R.layout.tixian_item_record, records) {
            @Override
            protected void convert(ViewHolder holder, TixianRecord record, int pos) {
                if (record != null) {
                    holder.setText(R.id.tv_time, DateUtils.formatMillis(record.cashApplyTime, "yyyy-MM-dd HH:mm"));
                    holder.setText(R.id.tv_amount, "¥"+ NumberFormatUtils.formatPrice(record.cashMoney));
                    TextView statusTextView = (TextView)holder.getView(R.id.tv_status);
                    // Only status values 1, 2 and 3 set text and color here.
                    switch (record.cashStatus) {
                        case 1:
                            statusTextView.setText("处理中");
                            statusTextView.setTextColor(ContextCompat.getColor(TixianRecordListActivity.this, R.color.blue_2ea4ff));
                            break;
                        case 2:
                            statusTextView.setText("提现成功");
                            statusTextView.setTextColor(ContextCompat.getColor(TixianRecordListActivity.this, R.color.black_333333));
                            break;
                        case 3:
                            statusTextView.setText("被驳回");
                            statusTextView.setTextColor(ContextCompat.getColor(TixianRecordListActivity.this, R.color.red_ff4c4c));
                            break;
                    }
                }
            }
        };
        adapter.setEmptyText("暂无提现记录");
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLoad = true;
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            // First load always asks for page 1.
            loadRecords(1);
        }
    }

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            // The shared listener gets the clicked view, so it checks the id before closing the
            // screen.
            if (v.getId() ==R.id.iv_back) {
                finish();
            }
        }
    };
}
