/*
 * Shows a paged two-column grid of point-exchange goods, with hot, newest and price sort tabs,
 * pull-to-refresh and load-more. onCreate builds the views and listeners, and the first onResume
 * requests page 1. Later pages come from the adapter's load-more callback, and every request goes
 * through loadGoods, which fills the shared goodItems list that the adapter renders. Changing tab
 * bumps loadSerial so that replies to requests made under the previous sort are dropped. Tapping a
 * good opens either the home screen or the detail screen, depending on whether a stored merId
 * exists.
 */
package com.elritix.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.PointApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.PointGoodItem;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class PointExchangeListActivity extends BaseActivity {
    private View backView;
    private TextView hotTab;
    private TextView newestTab;
    private TextViewPlus priceTab;
    private TextViewPlus searchView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    /**
     * 0 for hot, 1 for newest and 2 for price, as set by selectTab; sent to the server together
     * with sortOrder.
     */
    private int sortType;
    private String title;
    /**
     * Page number of the last successful load; load-more asks for pageIndex + 1, and selectTab
     * resets it to 0.
     */
    private int pageIndex;
    /**
     * Only varies on the price tab, where each tap flips it between 0 and 1; the hot and newest
     * tabs force it to 0.
     */
    private int sortOrder;
    /**
     * Makes the first page load happen on the first onResume only, not every time the screen comes
     * back to the front.
     */
    private boolean needLoad;
    /**
     * Generation counter captured by each request; incremented on every tab change so that replies
     * still in flight for the old sort no longer match and are ignored.
     */
    private int loadSerial;

    /**
     * Also the adapter's backing list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<PointGoodItem> goodItems = new ArrayList<>();
    private LoadMoreAdapter<PointGoodItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                title = extras.getString("name");
            }
        }
        // title must be read before initView, which uses it to fill the header.
        initView();
        bindListeners();
        needLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadGoods(1);
        }
    }

    /**
     * Requests one page with the current sortType and sortOrder; on code 0, page 1 replaces the
     * list and later pages append to it.
     */
    private void loadGoods(final int pageNo) {
        final int serial = loadSerial;
        PointApi.listProducts(pageNo, this.sortType, this.sortOrder, new ApiCallback() {
            @Override
            public void onNetworkError() {
                swipeLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object resultObject) {
                AppHelper.dismissDialog();
                // Example: a request captures serial 3, the user then taps another tab so
                // loadSerial becomes 4, and the late reply is discarded instead of mixing old-sort
                // goods into the new list.
                if (isFinishing() || serial != loadSerial) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (success) {
                    JsonInfo resultInfo = (JsonInfo) resultObject;
                    if (code == 0) {
                        ArrayList<PointGoodItem> list = (ArrayList<PointGoodItem>) resultInfo.getData();
                        // pageIndex only advances on success, so a failed load-more asks for the
                        // same next page again.
                        pageIndex = pageNo;
                        if (pageIndex == 1) {
                            goodItems.clear();
                            // A fresh first page turns load-more back on after an earlier short
                            // page had turned it off.
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            goodItems.addAll(list);
                        }

                        adapter.notifyDataSetChanged();

                        // a short page means there is nothing more to load
                        if (list == null || list.size() < 20) {
                            // Example: 45 goods arrive as pages of 20, 20 and 5; the third page
                            // has 5 < 20 and stops loading. With exactly 40 goods, one more
                            // request returns fewer than 20 and stops it.
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(resultInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resultObject);
                }
                // Reached on every reply that is neither stale nor after finishing, success or
                // failure, so load-more can fire again.
                adapter.setLoading(false);
            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_all_search:
                    navigateTo(PointSearchListActivity.class);
                    break;
                case R.id.tv_hot:
                    // Re-tapping the active hot or newest tab does nothing; the price tab has no
                    // such check because each tap flips its order.
                    if (hotTab.isSelected()) {
                        return;
                    }
                    selectTab(0);
                    break;
                case R.id.tv_newest:
                    if (newestTab.isSelected()) {
                        return;
                    }
                    selectTab(1);
                    break;
                case R.id.tv_choice_price:
                    selectTab(2);
                    break;
            }
        }
    };

    private void resetTabs() {
        hotTab.setSelected(false);
        newestTab.setSelected(false);
        priceTab.setSelected(false);
        priceTab.setDrawableRight(R.drawable.home_price_nor);
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        hotTab.setOnClickListener(clickListener);
        newestTab.setOnClickListener(clickListener);
        priceTab.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a page request is in flight, the pull is cancelled instead of starting a
                // second request.
                if (adapter.isLoading()) {
                    swipeLayout.setRefreshing(false);
                } else {
                    //刷新数据
                    adapter.setLoadingFlag(true);
                    loadGoods(1);
                }
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载下一页数据
                loadGoods(pageIndex + 1);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions index goodItems directly, the same list the adapter displays.
                PointGoodItem goodItem = goodItems.get(position);
                if (goodItem == null) {
                    return;
                }
                // With no stored merId, the good is opened through the home screen with its
                // merchant, store and product ids; otherwise the detail screen is opened directly
                // with the product id under "id".
                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("merId"))) {
                    AppHelper.openHomeWithDuihuan(PointExchangeListActivity.this, goodItem.merId, goodItem.storeId, goodItem.productId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", goodItem.productId);
                    navigateWithBundle(PointGoodDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void selectTab(int type) {
        sortType = type;

        resetTabs();

        // Example: from hot (sortOrder 0), a price tap sets 1 with the up icon and a second tap
        // sets 0 with the down icon; going back to hot resets it to 0, so the next price tap
        // starts at 1 again.
        if (sortType == 0) {
            hotTab.setSelected(true);
            sortOrder = 0;
        } else if (sortType == 1) {
            newestTab.setSelected(true);
            sortOrder = 0;
        } else {
            // price tab toggles between ascending and descending
            priceTab.setSelected(true);
            if (sortOrder == 0) {
                sortOrder = 1;
                priceTab.setDrawableRight(R.drawable.home_price_up);
            } else {
                sortOrder = 0;
                priceTab.setDrawableRight(R.drawable.home_price_down);
            }
        }
        // Empties the grid at once so goods from the old sort are not shown while the new first
        // page loads.
        goodItems.clear();
        adapter.notifyDataSetChanged();

        // pageIndex 0 makes the load-more listener's pageIndex + 1 request page 1, and
        // loadSerial++ voids replies still pending for the previous sort.
        pageIndex = 0;
        loadSerial++;
        adapter.loadMore();
    }

    private void initView() {
        setContentView(R.layout.point_activity_exchange_list);

        backView = findViewById(R.id.iv_back);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.tv_title);
            TextView subTitleView = (TextView) findViewById(R.id.tv_sub_title);
            // Splitting with limit -1 keeps trailing empty parts, so "A;" gives a blank subtitle
            // instead of an out-of-range index; for "A;B;C" only A and B are shown.
            if (title.contains(";")) {
                String[] titleStrs = title.split(";", -1);
                titleView.setText(titleStrs[0]);
                subTitleView.setText(titleStrs[1]);
            } else {
                titleView.setText(title);
                subTitleView.setVisibility(View.GONE);
            }
        }

        hotTab = (TextView) findViewById(R.id.tv_hot);
        newestTab = (TextView) findViewById(R.id.tv_newest);
        priceTab = (TextViewPlus) findViewById(R.id.tv_choice_price);
        searchView = (TextViewPlus) findViewById(R.id.tv_all_search);

        // Matches the default sortType of 0.
        hotTab.setSelected(true);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Shows the spinner for the initial page-1 request made in onResume.
        swipeLayout.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the staggered grid from moving items between columns to fill
        // gaps.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);

        // Each image is half the screen width after 30dp of margins; e.g. a 1080px screen at 3x
        // density gives (1080 - 90) / 2 = 495px.
        final int imageHeight = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(30f)) / 2;
        adapter = new LoadMoreAdapter<PointGoodItem>(this, recyclerView, R.layout.point_item_exchange_list, goodItems) {
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView, int viewType) {
                super.onViewHolderCreated(holder, itemView, viewType);
                // The image height is set once when the holder is created, not on every bind.
                if (viewType == 100) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_good_image);
                    imageView.getLayoutParams().height = imageHeight;
                } else if (viewType == 102) {
                    // this view type spans both columns
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                        StaggeredGridLayoutManager.LayoutParams param = (StaggeredGridLayoutManager.LayoutParams) lp;
                        param.setFullSpan(true);
                    }
                }
            }

            @Override
            protected void convert(ViewHolder holder, PointGoodItem item, int position) {
                if (item == null) {
                    return;
                }
                ImageView imageView = (ImageView) holder.getView(R.id.iv_good_image);
                ImageLoader.loadImage(item.productImg, imageView);

                holder.setText(R.id.tv_good_name, item.productName);

                String exchangeStr = "";
                // A value of -1 adds no text. Example: limitNum 2 and limitPersonNum 3 give
                // "每次限兑2份,限兑3次", limitPersonNum 3 alone gives "限兑3次", and both -1 leave the line
                // empty.
                if (item.limitNum != -1) {
                    exchangeStr += ("每次限兑" + item.limitNum + "份");
                }
                if (item.limitPersonNum != -1) {
                    if (TextUtils.isEmpty(exchangeStr))
                        exchangeStr += ("限兑" + item.limitPersonNum + "次");
                    else
                        exchangeStr += (",限兑" + item.limitPersonNum + "次");
                }
                holder.setText(R.id.tv_exchange_num, exchangeStr);
                holder.setText(R.id.tv_need_point, item.productIntegralPrice + "");
            }
        };
        adapter.setEmptyView("暂无兑换商品", R.drawable.empty_youhuiquan);
        recyclerView.setAdapter(adapter);
    }
}
