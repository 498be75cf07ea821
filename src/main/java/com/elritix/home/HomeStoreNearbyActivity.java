/*
 * Shows nearby stores page by page from StoreApi.moreNearbyStore, filtered by the "entity" string
 * extra. Page 1 loads on the first onResume and on pull-to-refresh, and LoadMoreAdapter's
 * load-more callback asks for pageIndex + 1. Page 1 replaces the list and later pages are appended
 * to it. Tapping a row opens that store through AppHelper.
 */
package com.elritix.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.home.entity.StoreNearbyBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class HomeStoreNearbyActivity extends BaseActivity {
    /**
     * Set at the end of onCreate so that only the first onResume starts the initial load.
     */
    private boolean needLoad;
    /**
     * Taken from the "entity" extra with "" as default; it stays null when the intent has no
     * extras.
     */
    private String filterKey;

    private ArrayList<StoreNearbyBean> storeList = new ArrayList<>();
    private LoadMoreAdapter<StoreNearbyBean> nearbyAdapter;
    /**
     * Last page loaded successfully; load-more requests the page after it.
     */
    private int pageIndex;

    private View backButton;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView listRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                filterKey = bundle.getString("entity", "");
            }
        }

        initViews();
        bindEvents();
        needLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needLoad) {
            needLoad = false;

            loadNearby(1);
        }
    }

    private void bindEvents() {
        backButton.setOnClickListener(backClickListener);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is dropped while a load-more is running, and the spinner is stopped,
                // so the two requests never run together.
                if (nearbyAdapter.isLoading()) {
                    swipeLayout.setRefreshing(false);
                    return;
                }

                // The adapter is marked as loading before the page 1 request is sent.
                nearbyAdapter.setLoadingFlag(true);

                loadNearby(1);
            }
        });

        nearbyAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNearby(pageIndex + 1);
            }
        });

        nearbyAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                StoreNearbyBean bean = storeList.get(position);
                if (bean != null) {
                    AppHelper.openHomeWithShop(HomeStoreNearbyActivity.this, bean.merId, bean.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);

        backButton = findViewById(R.id.iv_back);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("附近商家");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner starts at once because onResume starts the first load right after creation.
        swipeLayout.setRefreshing(true);

        listRecycler = (RecyclerView) findViewById(R.id.rv_list);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));

        nearbyAdapter = new LoadMoreAdapter<StoreNearbyBean>(this, listRecycler, R.layout.home_item_store_nearby, storeList) {
            @Override
            protected void convert(ViewHolder viewHolder, StoreNearbyBean bean, int position) {
                if (bean != null) {
                    ImageView img = (ImageView) viewHolder.getView(R.id.iv_img);
                    ImageLoader.loadImage(bean.storeImg, img);

                    viewHolder.setText(R.id.tv_name, bean.storeName);
                    viewHolder.setText(R.id.tv_store_location, bean.storeAddr);
                    viewHolder.setText(R.id.tv_distance, NumberFormatUtils.formatDistance(bean.distance));
                }
            }
        };
        listRecycler.setAdapter(nearbyAdapter);
    }

    public void loadNearby(final int tabIndex) {
        StoreApi.moreNearbyStore(tabIndex, filterKey, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network error only stops both loading indicators and leaves the current rows
                // in place.
                swipeLayout.setRefreshing(false);

                nearbyAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean results, int code, Object msgOrData) {
                // Nothing is touched once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                swipeLayout.setRefreshing(false);

                if (results) {
                    JsonInfo json = (JsonInfo) msgOrData;
                    if (code == 0) {
                        ArrayList<StoreNearbyBean> selectedBeans = (ArrayList<StoreNearbyBean>) json.getData();

                        pageIndex = tabIndex;
                        // Page 1 clears the old rows and turns load-more back on, which a previous
                        // short page may have turned off.
                        if (tabIndex == 1) {
                            storeList.clear();

                            nearbyAdapter.setLoadMoreEnabled(true);
                        }

                        if (selectedBeans != null) {
                            storeList.addAll(selectedBeans);
                        }
                        nearbyAdapter.notifyDataSetChanged();

                        // A page with fewer than 20 items is taken as the last page, e.g. a page
                        // of 7 turns load-more off.
                        if (selectedBeans == null || selectedBeans.size() < 20) {
                            nearbyAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) msgOrData);
                }

                // The loading state is cleared after every result that passes the finishing check,
                // success or error, so load-more can fire again.
                nearbyAdapter.setLoading(false);
            }
        });
    }

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };
}
