/*
 * Shows the user's points history as a paged list. onCreate builds the list and listeners and sets
 * pendingLoad; the first onResume calls loadRecords(1), which asks SignApi for that page. Page 1
 * clears the records list that the adapter shares, and each page's items are appended. A page
 * shorter than 20, or a missing one, switches load-more off. Pull-to-refresh reloads page 1, and
 * load-more asks for currentPage + 1.
 */
package com.elritix.point;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.SignApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.SignRecord;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

/**
 * 乐享值记录
 */
public class PointRecordListActivity extends BaseActivity {
    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<SignRecord> adapter;
    private ArrayList<SignRecord> records = new ArrayList<>();
    /**
     * Makes the first onResume request page 1 exactly once.
     */
    private boolean pendingLoad;
    /**
     * Set on every code 0 reply, even one without a data list, and left unchanged on failures.
     */
    private int currentPage;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                // The back icon goes through onBackPressed, the same path as the system back key.
                onBackPressed();
            }
        }
    };

    /**
     * 获取签到记录列表
     */
    private void loadRecords(final int page) {
        SignApi.getSignRecordList(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network failure only stops the spinner and clears the loading state; no
                // message is shown.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object message) {
                // Any shared dialog is dismissed before the finishing check, so it closes even
                // when the reply is otherwise ignored.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo) message;
                    if (code == 0) {
                        ArrayList<SignRecord> list = (ArrayList<SignRecord>) info.getData();
                        currentPage = page;
                        // Page 1 clears old rows and re-enables load-more, so a refresh starts the
                        // list over.
                        if (page == 1) {
                            records.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            records.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // Pages hold 20 records. For example, 20 items keep load-more on, while 7
                        // items or a null list mean there is no further page.
                        if (list == null || list.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) message);
                }
                // Reached on every path but the finishing check, so later refreshes and load-more
                // calls are not blocked.
                adapter.setLoading(false);
            }
        });
    }

    /**
     * 监听事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is cancelled, so page 1 and a later page cannot
                // both be appended.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                adapter.setLoadingFlag(true);
                loadRecords(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(currentPage + 1);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backButton = findViewById(R.id.iv_back);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("乐享值记录");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner starts at once because the first request waits for onResume; the callbacks
        // turn it off.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<SignRecord>(this, recyclerView, R.layout.point_item_record, records) {
            @Override
            protected void convert(ViewHolder holder, SignRecord signRecord, int position) {
                if (signRecord != null) {
                    holder.setText(R.id.tv_name, signRecord.tip);
                    // createTime is formatted as milliseconds into a year-month-day date.
                    holder.setText(R.id.tv_sign_time, DateUtils.formatMillis(signRecord.createTime, "yyyy-MM-dd"));
                    // Only positive amounts get a "+": 5 shows "+5", -3 shows "-3" through its own
                    // sign, and 0 shows "0".
                    holder.setText(R.id.tv_point_num, (signRecord.integralNumber > 0 ? "+" : "") + signRecord.integralNumber);
                }
            }
        };
        // The adapter shows this text and image when records is empty.
        adapter.setEmptyView("暂无乐享值记录", R.drawable.empty_youhuiquan);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so returning to the screen does not reload it.
        if (pendingLoad) {
            pendingLoad = false;
            loadRecords(1);
        }
    }
}
