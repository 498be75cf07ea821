/*
 * Shows the user's delivery addresses page by page, and opens the add/edit screen for a new
 * address or a tapped one. The list addresses is the adapter's backing data. It is changed in
 * place, then the adapter is notified. loadAddresses(page) replaces the list on page 1, appends on
 * any later page, and records currentPage. The first load waits until onResume, through
 * pendingLoad. A swipe reloads page 1, load-more asks for currentPage + 1, and any OK result from
 * the edit screen clears the list and loads again from page 1.
 */
package com.elritix.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import app.listeners.ViewClickListener;

import java.util.ArrayList;

/**
 * 地址管理
 */

public class AddressManageActivity extends BaseActivity {

    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<AddressBean> adapter;
    private Button addButton;
    /**
     * Shared with the adapter through its constructor, so this object must be cleared and filled
     * in place, never replaced.
     */
    private ArrayList<AddressBean> addresses = new ArrayList<>();
    /**
     * The last page that loaded with code 0. A failed page leaves it unchanged, so the same page
     * is requested again next time.
     */
    private int currentPage;
    private boolean pendingLoad;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_add:
                    //添加收货地址
                    navigateForResult(AddressAddActivity.class, null, 0);
                    break;
            }
        }
    };

    /**
     * Fetches one page. Every onResult outcome stops the refresh spinner and clears the adapter's
     * loading flag.
     */
    private void loadAddresses(final int page) {
        MineApi.listAddress(page, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object obj) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (code == 0) {
                        ArrayList<AddressBean> list = (ArrayList<AddressBean>) jsonInfo.getData();
                        currentPage = page;
                        if (page == 1) {
                            //刷新
                            addresses.clear();
                            // A refresh turns load-more back on, because an earlier short page may
                            // have turned it off.
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            addresses.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        int count = list == null ? 0 : list.size();
                        // Pages are taken as 20 items long. A page of 7 turns load-more off, while
                        // a full page of 20 keeps it on. If the last page is exactly 20 items, one
                        // more request returns an empty list.
                        if (count < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
                adapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error only stops the spinner and the loading flag; the list and
                // currentPage stay unchanged.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running load is dropped, so two requests never fill the list at
                // the same time.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter busy before page 1 is requested, which the isLoading check
                // above reads.
                adapter.setLoadingFlag(true);
                loadAddresses(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAddresses(currentPage + 1);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                //点击地址进入编辑
                AddressBean address = addresses.get(position);
                if (address != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity", address);
                    navigateForResult(AddressAddActivity.class, bundle, 0);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.address_activity_manage_layout);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("地址管理");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner shows from the start and is stopped by the first load's callback.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        adapter = new LoadMoreAdapter<AddressBean>(this, recyclerView,
                R.layout.address_item_manage_layout, addresses) {
            @Override
            protected void convert(ViewHolder holder, AddressBean data, int position) {
                if (data != null) {
                    // The area and house number are joined with no separator, the same way the
                    // edit screen builds them.
                    holder.setText(R.id.tv_address, data.receiverDistrict + data.receiverAddress);
                    holder.setVisible(R.id.tv_default_address, data.receiverStatus == 1);
                    holder.setText(R.id.tv_receiver, data.receiverName);
                    holder.setText(R.id.tv_phone, data.receiverPhone);
                }
            }
        };
        adapter.setEmptyView("暂未添加收货地址", R.drawable.empty_address);
        recyclerView.setAdapter(adapter);
        addButton = (Button) findViewById(R.id.btn_add);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,
                                              Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Types 101, 102 and 103 are not told apart; any OK result reloads the whole list.
        if (resultCode == RESULT_OK) {
            //保存或删除成功，刷新列表
            addresses.clear();
            adapter.notifyDataSetChanged();
            // Reset to 0 so that the load-more listener's currentPage + 1 requests page 1.
            currentPage = 0;
            adapter.loadMore();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // The first fetch waits for onResume, which runs after onCreate. The flag limits it to a
        // single run.
        pendingLoad = true;
    }

    @Override protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadAddresses(1);
        }
    }
}
