/*
 * Lists exchangeable products in a two-column grid, paged through
 * IntegralApi.listIntegralExchange. The first onResume loads page 1; pull-to-refresh reloads page
 * 1, and the adapter's load-more callback asks for pageIndex + 1. Results and network errors clear
 * both the refresh spinner and the adapter's loading state. pageIndex advances only after a
 * successful page, and a page shorter than 20 items turns load-more off until page 1 is loaded
 * again. Tapping an item opens JifenDetailActivity with that item's productId.
 */
package com.elritix.jifen;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.IntegralApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.entity.JifenGoodItem;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class JifenListActivity extends BaseActivity {
    private View backButton;
    private TextViewPlus searchView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    private LoadMoreAdapter<JifenGoodItem> gridAdapter;

    /**
     * Passed to gridAdapter as its data; this activity changes the list and then notifies the
     * adapter.
     */
    private ArrayList<JifenGoodItem> goods = new ArrayList<>();
    /**
     * The last page loaded successfully; load-more requests pageIndex + 1.
     */
    private int pageIndex;
    private boolean needsReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();
        needsReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsReload) {
            needsReload = false;
            loadPage(1);
        }
    }

    public void loadPage(final int page) {
        IntegralApi.listIntegralExchange(page, new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int errno, Object obj) {
                // The finishing check comes before any view access, so a late callback touches
                // nothing after the user leaves.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (isOk) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (errno == 0) {
                        ArrayList<JifenGoodItem> response = (ArrayList<JifenGoodItem>) jsonInfo.getData();
                        pageIndex = page;
                        // Page 1 replaces the whole list and re-enables the load-more that an
                        // earlier short page may have turned off.
                        if (page == 1) {
                            goods.clear();
                            gridAdapter.setLoadMoreEnabled(true);
                        }

                        if (response != null) {
                            goods.addAll(response);
                        }
                        gridAdapter.notifyDataSetChanged();
                        // A missing or short page is taken as the end. For example, page 3
                        // returning 12 items turns load-more off.
                        if (response == null || response.size() < 20) {
                            gridAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        // On an error pageIndex is left unchanged, so the next load-more asks for
                        // the same page again.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
                gridAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                gridAdapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is skipped while a load is already running, so a refresh never overlaps
                // a pending load-more for the same list.
                if (gridAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter as loading before page 1 is requested; the callback clears
                // this with setLoading(false).
                gridAdapter.setLoadingFlag(true);
                loadPage(1);
            }
        });

        gridAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(pageIndex + 1);
            }
        });

        gridAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes goods directly.
                JifenGoodItem bean = goods.get(position);
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.productId);
                    navigateWithBundle(JifenDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    navigateTo(JifenSearchActivity.class);
                    break;
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.jifen_activity_list);
        backButton = findViewById(R.id.iv_back);
        searchView = (TextViewPlus) findViewById(R.id.tv_search);
        searchView.setDrawableLeft(R.drawable.ic_search_gray);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner shows until the first loadPage result or network error turns it off.
        refreshLayout.setRefreshing(true);

        listView = (RecyclerView) findViewById(R.id.list_rv);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        listView.setLayoutManager(manager);
        // gridAdapter is assigned further below; the lookup only runs at layout time, after that
        // assignment.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer row spans both columns
                if (gridAdapter.getItemViewType(position) == 102) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        // Half the screen width after 30dp of spacing. For example, on a 1080px screen at density
        // 3, 30dp is 90px, giving (1080 - 90) / 2 = 495px.
        final int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F)) / 2;
        gridAdapter = new LoadMoreAdapter<JifenGoodItem>(this, listView, R.layout.jifen_item_list, goods) {

            @Override
            protected void convert(ViewHolder viewHolder, JifenGoodItem bean, int position) {
                if (bean != null) {
                    RoundedImageView goodImageView = (RoundedImageView) viewHolder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(bean.productCoverImg, goodImageView);
                    viewHolder.setText(R.id.tv_good_name, bean.productName);
                    viewHolder.setText(R.id.tv_jifen_price, bean.productSystemPrice + "积分");
                    viewHolder.setText(R.id.tv_sold_num, "已兑换" + bean.exchangeNum);
                    viewHolder.setText(R.id.tv_guige, bean.productPackage);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder viewHolder, View view, int viewType) {
                super.onViewHolderCreated(viewHolder, view, viewType);
                // Only holders of view type 100 get their image height set to itemWidth; other
                // holders keep their layout height.
                if (viewType == 100) {
                    RoundedImageView goodImageView = (RoundedImageView) viewHolder.getView(R.id.iv_good_image);
                    goodImageView.getLayoutParams().height = itemWidth;
                }
            }
        };

        listView.setAdapter(gridAdapter);
    }
}
