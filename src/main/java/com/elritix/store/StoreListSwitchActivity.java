/*
 * Lists stores page by page so the user can pick one, marks the store whose id arrived in the "id"
 * extra, and returns the picked store's id under the same "id" key with RESULT_OK. loadStores
 * fetches a page and fills the stores list that the adapter renders. Pull-to-refresh reloads page
 * 1, and the adapter's load-more callback asks for currentPage + 1. The first fetch waits for the
 * first onResume, which runs after onCreate has built the views and listeners.
 */
package com.elritix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;
import com.elritix.store.entity.StorelistBean;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class StoreListSwitchActivity extends BaseActivity {

    private View backButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LoadMoreAdapter<StorelistBean> storeAdapter;
    /**
     * The adapter is built on this same list object, so loadStores changes it in place and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private ArrayList<StorelistBean> stores = new ArrayList<>();
    /**
     * Stays "-1" when the launching intent has no "id" extra, so no row shows as selected unless a
     * storeId equals "-1".
     */
    private String currentStoreId = "-1";
    /**
     * The last page that loaded with code 0; it is 0 until the first page arrives.
     */
    private int currentPage;

    private void loadStores(final int page) {
        StoreApi.listStores(page, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object object) {
                // Once the activity is finishing, its views are not touched.
                if (isFinishing()) {
                    return;
                }

                refreshLayout.setRefreshing(false);

                if (success) {
                    JsonInfo info = (JsonInfo) object;
                    if (code == 0) {
                        ArrayList<StorelistBean> data = (ArrayList<StorelistBean>) info.getData();
                        // currentPage only moves forward on a good response, so a failed load-more
                        // asks for the same page again next time.
                        currentPage = page;
                        // Page 1 replaces the list instead of appending to it and turns load-more
                        // back on, since an earlier short page may have turned it off.
                        if (page == 1) {
                            stores.clear();
                            storeAdapter.setLoadMoreEnabled(true);
                        }
                        if (data != null) {
                            stores.addAll(data);
                        }
                        storeAdapter.notifyDataSetChanged();
                        // A page with fewer than 20 items is taken as the last one. For example,
                        // page 3 returning 12 items appends them and turns load-more off. A full
                        // page of 20 leaves it on, and if the next page comes back null or empty,
                        // that call turns it off.
                        if (data == null || data.size() < 20) {
                            storeAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) object);
                }
                // The loading flag is cleared after a success, an error code or a failed call
                // alike, so a later refresh or load-more can start.
                storeAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                storeAdapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(this.backClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load only cancels the spinner, so two requests never
                // race to fill the same list.
                if (storeAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // The flag goes up before the request, so isLoading reports a load in progress
                // until the callback clears it.
                storeAdapter.setLoadingFlag(true);
                loadStores(1);
            }
        });

        storeAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStores(currentPage + 1);
            }
        });

        storeAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int pos) {
                // pos indexes straight into stores, the list the adapter draws from, so the row
                // and the bean match.
                StorelistBean storeBean = stores.get(pos);
                if (storeBean != null) {
                    Intent data = new Intent();
                    data.putExtra("id", storeBean.storeId);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
    }

    /**
     * Finishes without setting a result, so the caller sees the default result of a cancelled
     * screen.
     */
    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.common_activity_list);

        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("门店切换");

        refreshLayout = findViewById(R.id.swipe_layout);
        // The spinner shows from the start and is turned off by the first response.
        refreshLayout.setRefreshing(true);

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        storeAdapter = new LoadMoreAdapter<StorelistBean>(this, recyclerView,
                R.layout.store_item_switch_list, stores) {
            @Override
            protected void convert(ViewHolder holder, StorelistBean t, int i) {
                if (t != null) {
                    holder.setText(R.id.tv_store_name, t.storeName);
                    holder.setText(R.id.tv_store_location, t.storeAddr);
                    // equals is called on currentStoreId, so a null storeId just shows the row as
                    // unselected.
                    holder.getView(R.id.iv_status).setSelected(currentStoreId.equals(t.storeId));
                }
            }
        };
        recyclerView.setAdapter(storeAdapter);
    }

    /**
     * Set in onCreate and cleared on the first onResume, so returning to this screen later does
     * not reload the list.
     */
    private boolean pendingLoad;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = StoreListSwitchActivity.this.getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                // The same "id" key is used for the result extra in onItemClick.
                currentStoreId = extra.getString("id", "-1");
            }
        }

        initViews();
        bindListeners();

        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingLoad) {
            pendingLoad = false;
            loadStores(1);
        }
    }
}
