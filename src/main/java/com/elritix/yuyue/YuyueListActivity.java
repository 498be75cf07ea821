/*
 * Shows reservation products as a paged two-column grid with pull-to-refresh and load-more,
 * opening details or the booking form from each cell. loadPage asks ReservationApi.listServiceItem
 * for one page. Page 1 replaces items and turns load-more back on, later pages append, and a short
 * or null page turns load-more off. currentPage holds the last page loaded successfully, which the
 * load-more listener steps from. initViews creates the adapter, so it must run before
 * bindListeners, and the first fetch waits for onResume through the loaded flag.
 */
package com.elritix.yuyue;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;
import com.elritix.yuyue.entity.YuyueItem;

import java.util.ArrayList;

/**
 * 预约列表
 */
public class YuyueListActivity extends BaseActivity {

    private View backView;
    private TextViewPlus searchView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LoadMoreAdapter<YuyueItem> adapter;
    private ArrayList<YuyueItem> items = new ArrayList<>();
    /**
     * Advanced only on a code 0 response, so a failed load-more asks for the same page next time.
     */
    private int currentPage;
    /**
     * Set in onCreate and cleared on the first onResume, so only one automatic page-1 load happens
     * and returning here keeps the list.
     */
    private boolean loaded;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    navigateTo(YuyueSearchActivity.class);
                    break;
            }
        }
    };

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during an ongoing load just stops the spinner. Otherwise the adapter is
                // marked as loading before page 1 is requested, and loadPage's callbacks clear
                // that mark.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                adapter.setLoadingFlag(true);
                loadPage(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(currentPage + 1);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                YuyueItem item = items.get(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.productId);
                    navigateWithBundle(YuyueDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_list);
        backView = findViewById(R.id.iv_back);
        searchView = findViewById(R.id.tv_search);
        searchView.setDrawableLeft(R.drawable.ic_search_gray);
        refreshLayout = findViewById(R.id.swipe_layout);
        // The spinner shows from the start for the first load triggered in onResume; loadPage's
        // callbacks turn it off.
        refreshLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.list_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The adapter field is assigned further down in this method; span lookups run
                // during layout, which needs the adapter set on the RecyclerView.
                int viewType = adapter.getItemViewType(i);
                // view type 102 takes the full row
                if (viewType == 102) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        // Per-cell width is the screen width minus 30dp of spacing, halved; e.g. 1080px at density
        // 3 gives (1080 - 90) / 2 = 495px.
        final int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F)) / 2;
        adapter = new LoadMoreAdapter<YuyueItem>(this, recyclerView, R.layout.yuyue_item_list, items) {
            @Override
            protected void convert(ViewHolder viewHolder, final YuyueItem item, int position) {
                if (item != null) {
                    RoundedImageView imageView = (RoundedImageView) viewHolder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productCoverImg, imageView);
                    viewHolder.setText(R.id.tv_good_name, item.productName);
                    viewHolder.setText(R.id.tv_guige, item.productPackage);

                    viewHolder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productSystemPrice));
                    TextView originPriceView = (TextView) viewHolder.getView(R.id.tv_origin_price);
                    // The struck-through original price appears only when it differs from the
                    // system price shown as the discount price.
                    if (item.productSystemPrice == item.productPrice) {
                        originPriceView.setVisibility(View.GONE);
                    } else {
                        originPriceView.setVisibility(View.VISIBLE);
                        originPriceView.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }

                    TextView yuyueView = (TextView) viewHolder.getView(R.id.tv_yuyue);
                    // The position is stored on the view at each bind, and the click reads it
                    // back, so a recycled view opens the item it currently shows.
                    yuyueView.setTag(position);
                    yuyueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            YuyueItem item = items.get(position);
                            if (item != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.productId);
                                bundle.putString("name", item.productName);
                                navigateWithBundle(YuyueApplyActivity.class, bundle);
                            }
                        }
                    });
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder viewHolder, View itemView, int viewType) {
                super.onViewHolderCreated(viewHolder, itemView, viewType);
                // square cover image for item rows (view type 100)
                if (viewType == 100) {
                    RoundedImageView imageView = (RoundedImageView) viewHolder.getView(R.id.iv_good_image);
                    // Set once per holder at creation rather than on every bind, since every cell
                    // shares the same computed width.
                    imageView.getLayoutParams().height = itemWidth;
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void loadPage(final int page) {
        ReservationApi.listServiceItem(page, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // Returns before touching the spinner or the loading flag when the activity is
                // finishing.
                if (isFinishing()) return;
                refreshLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo json = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YuyueItem> list = (ArrayList<YuyueItem>) json.getData();
                        currentPage = page;
                        if (page == 1) {
                            items.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) items.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Fewer than 20 results, or a null list, is taken as the last page; e.g.
                        // 20 results leave load-more on, while 13 turn it off.
                        if (list == null || list.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        String msg = json.getMsg();
                        ToastUtil.showToast(msg);
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Cleared on every path that gets past the finishing check, so the next refresh or
                // load-more can start.
                adapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        loaded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded) {
            loaded = false;
            loadPage(1);
        }
    }
}
