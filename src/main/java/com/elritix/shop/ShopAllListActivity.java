/*
 * Shows the current shop's products in a two-column staggered grid, loaded page by page from
 * StoreApi.getProductAll with the shop id stored in preferences and the chosen sort type and
 * order. The sort tabs call selectSort, which clears the list, bumps sortGeneration and restarts
 * paging; loadGoods captures that generation so that late replies for an older sort are dropped.
 * Pull-to-refresh, the adapter's load-more listener and the first onResume all go through
 * loadGoods, which replaces the list on page 1 and appends on later pages. Tapping a product opens
 * the group-buy or the normal detail screen, depending on isTgProduct.
 */
package com.elritix.shop;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.groupbuy.GroupbuyDetailActivity;
import com.elritix.shop.entity.GoodItem;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

/**
 * 全部商品列表
 */
public class ShopAllListActivity extends BaseActivity {

    private View backView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<GoodItem> goodsAdapter;
    private ArrayList<GoodItem> goodItems = new ArrayList<>();

    /**
     * sortType is 0 for sales, 1 for newest, and any other value means price, as selectSort treats
     * it; sortOrder flips between 0 and 1 only for price and is reset to 0 for the other two.
     */
    private int sortType, sortOrder;
    /**
     * Last page that loaded with status 0; load-more asks for currentPage + 1, and selectSort sets
     * it back to 0.
     */
    private int currentPage;
    /**
     * Bumped by selectSort so responses for an earlier sort are ignored.
     */
    private int sortGeneration;


    private TextView salesSortView, newSortView;
    private TextViewPlus priceSortView, searchView;
    /**
     * Set in onCreate so that only the first onResume loads page 1; later resumes keep the list as
     * it is.
     */
    private boolean needsRefresh;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_xiaoliang:
                    // Tapping the sales tab while it is already active does nothing. The price tab
                    // has no such check because each tap flips the price order.
                    if (salesSortView.isSelected()) {
                        return;
                    }
                    selectSort(0);
                    break;
                case R.id.tv_new_goods:
                    if (newSortView.isSelected()) {
                        return;
                    }
                    selectSort(1);
                    break;
                case R.id.tv_choice_price:
                    selectSort(2);
                    break;
                case R.id.tv_all_search:
                    navigateTo(ShopSearchActivity.class);
                    break;
            }
        }
    };

    private void loadGoods(final int page) {
        // Snapshot of the sort generation at request time, compared in onResult to spot replies
        // that belong to an older sort.
        final int generation = sortGeneration;
        StoreApi.getProductAll(PrefsHelper.getInstance().getString("shop_id"), page, sortType, sortOrder, new ApiCallback() {

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                goodsAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isOk, int statusCode, Object result) {
                // The dialog is dismissed before the finishing and generation checks, so it closes
                // even when the reply is thrown away.
                AppHelper.dismissDialog();
                if (isFinishing())
                    return;
                // selectSort has run since this request was sent, so the items belong to the old
                // order and must not be mixed into the new list.
                if (generation != sortGeneration)
                    return;
                refreshLayout.setRefreshing(false);
                if (isOk) {
                    JsonInfo info = (JsonInfo) result;
                    if (statusCode == 0) {
                        ArrayList<GoodItem> datas = (ArrayList<GoodItem>) info.getData();
                        // currentPage advances only on status 0, so after an error the next
                        // load-more asks for the same page again.
                        currentPage = page;
                        // Page 1 replaces the whole list and turns load-more back on, since a
                        // short last page from an earlier load may have turned it off.
                        if (page == 1) {
                            goodItems.clear();
                            goodsAdapter.setLoadMoreEnabled(true);
                        }
                        if (datas != null) {
                            goodItems.addAll(datas);
                        }
                        goodsAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 items is taken as the last one. For example,
                        // with 35 products page 1 returns 20 and page 2 returns 15, so load-more
                        // is switched off after page 2.
                        if (datas == null || datas.size() < 20) {
                            goodsAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                // Reached after success, error status and failed result alike, so the adapter's
                // loading state is cleared on each of these paths.
                goodsAdapter.setLoading(false);
            }
        });
    }

    private void resetSortViews() {
        salesSortView.setSelected(false);
        newSortView.setSelected(false);
        priceSortView.setSelected(false);
        priceSortView.setDrawableRight(R.drawable.home_price_nor);
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);

        salesSortView.setOnClickListener(clickListener);
        newSortView.setOnClickListener(clickListener);
        priceSortView.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh while a load is already running is refused and the spinner is stopped
                // at once, so the two replies cannot both rewrite the list.
                if (goodsAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter as loading before asking for page 1; setLoading(false) in the
                // callback clears it again.
                goodsAdapter.setLoadingFlag(true);
                loadGoods(1);
            }
        });

        goodsAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadGoods(currentPage + 1);
            }
        });

        goodsAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes goodItems directly, the same list the adapter was built on.
                GoodItem dataBean = goodItems.get(position);
                if (dataBean != null && dataBean.productId != null) {
                    // Group-buy products (isTgProduct 1) open GroupbuyDetailActivity, which also
                    // gets the shop id under "id_one"; others open ShopGoodsDetailActivity with
                    // only the product id.
                    if (dataBean.isTgProduct == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", dataBean.productId);
                        bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id") );
                        navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", dataBean.productId);
                        navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    private void selectSort(int type) {
        sortType = type;
        resetSortViews();
        if (sortType == 0) {
            salesSortView.setSelected(true);
            sortOrder = 0;
        } else if (sortType == 1) {
            newSortView.setSelected(true);
            sortOrder = 0;
        } else {
            // resetSortViews has already set the neutral icon, so the arrow set here always
            // reflects the new order. For example, coming from the sales tab sortOrder is 0, so
            // the first price tap sets 1 with the up arrow and the next tap sets 0 with the down
            // arrow.
            priceSortView.setSelected(true);
            // 价格排序在升序和降序之间切换
            if (sortOrder == 0) {
                sortOrder = 1;
                priceSortView.setDrawableRight(R.drawable.home_price_up);
            } else {
                sortOrder = 0;
                priceSortView.setDrawableRight(R.drawable.home_price_down);
            }
        }
        // The generation is bumped before the list is cleared, so any reply still in flight for
        // the old sort is ignored. With currentPage at 0, a load that goes through the load-more
        // listener asks for page 1.
        sortGeneration++;
        goodItems.clear();
        goodsAdapter.notifyDataSetChanged();
        currentPage = 0;
        goodsAdapter.loadMore();
    }

    private void initViews() {
        setContentView(R.layout.shop_activity_all_list);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("全部商品");

        salesSortView = (TextView) findViewById(R.id.tv_xiaoliang);
        newSortView = (TextView) findViewById(R.id.tv_new_goods);
        priceSortView = (TextViewPlus) findViewById(R.id.tv_choice_price);
        searchView = (TextViewPlus) findViewById(R.id.tv_all_search);
        // The sales tab starts selected to match the default sortType of 0.
        salesSortView.setSelected(true);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner is shown from the start and stays on until the first loadGoods reply or
        // network error stops it.
        refreshLayout.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        // Cell image height equals half the screen width after 18dp is subtracted. For example, on
        // a 1080px-wide screen where 18dp converts to 54px, (1080 - 54) / 2 gives 513px.
        final int imageHeight = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(18.0F)) / 2;
        goodsAdapter = new LoadMoreAdapter<GoodItem>(this, recyclerView, R.layout.homepage_item_all_v, goodItems) {

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView, int viewType) {
                super.onViewHolderCreated(holder, itemView, viewType);
                if (viewType == 100) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_good_image);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Rows of view type 100 get the computed image height by changing the image's
                    // existing layout params in place.
                    layoutParams.height = imageHeight;
                } else if (viewType == 102) {
                    // 102 类型的条目占满整行
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    // Rows of view type 102 span both columns, but only when the item already has
                    // staggered-grid layout params.
                    if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                        StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                        layoutParams1.setFullSpan(true);
                    }
                }
            }

            @Override
            protected void convert(ViewHolder holder, GoodItem good, int position) {
                if (good != null) {
                    ImageView goodImageView = (ImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(good.productCoverImg, goodImageView);
                    holder.setText(R.id.tv_good_name, good.productName);
                    holder.setText(R.id.tv_guige, good.productPackage);
                    // The big price is productSystemPrice; productPrice is shown struck through
                    // only when it differs from that, and hidden otherwise.
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(good.productSystemPrice));
                    TextView originPriceView = (TextView) holder.getView(R.id.tv_origin_price);
                    if (good.productSystemPrice != good.productPrice) {
                        originPriceView.setVisibility(View.VISIBLE);
                        originPriceView.setText("￥" + NumberFormatUtils.formatPrice(good.productPrice));
                        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originPriceView.setVisibility(View.GONE);
                    }
                    TextView tvLimitNum = (TextView) holder.getView(R.id.tv_limit_num);
                    // A purchase limit of 0 hides the label; any other value is shown as the
                    // per-order limit.
                    if (good.productLimitNumber == 0) {
                        tvLimitNum.setVisibility(View.GONE);
                    } else {
                        tvLimitNum.setVisibility(View.VISIBLE);
                        tvLimitNum.setText("限购" + good.productLimitNumber + "件");
                    }
                    ImageView ivGroupbuyLabel = (ImageView) holder.getView(R.id.iv_groupbuy_label);
                    // Rows are recycled, so the group-buy badge is set to visible or gone on every
                    // bind.
                    ivGroupbuyLabel.setVisibility(good.isTgProduct == 1 ? View.VISIBLE : View.GONE);
                }
            }
        };
        recyclerView.setAdapter(goodsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        bindListeners();

        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            // First load of page 1. It runs after initViews and bindListeners in onCreate, so the
            // adapter and the refresh layout already exist when the reply arrives.
            loadGoods(1);
        }
    }
}
