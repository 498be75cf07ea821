/*
 * Shows a paged list of discounted products for one activity, whose id comes from the intent's
 * "id" extra, along with a countdown to the activity's end. onCreate builds the views and
 * listeners and sets firstLoad, so the first onResume loads page 1. Pull-to-refresh reloads page
 * 1, and load-more asks for pageNumber + 1. Each loadPage callback replaces or extends goodItems,
 * which the adapter draws, and turns load-more off after a short page. Tapping a row opens the
 * product detail screen for that productId.
 */
package com.elritix.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.ShopData;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 特价列表界面
 */
public class SpecialPriceListActivity extends BaseActivity {

    /**
     * Stays null when the intent has no extras; it is passed unchecked to
     * ShopApi.listActivityProducts.
     */
    private String activityId;
    /**
     * Starts at 0, so the first response with a nonzero end time starts the countdown; later
     * responses restart it only when the value changes.
     */
    private long activityEndTime;//特价活动结束时间

    private View backButton;
    private TextView titleText;
    private CountDownTimerView countDownView;//倒计时

    private RecyclerView goodsList;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreAdapter<GoodItem> goodAdapter;
    /**
     * The same list instance is handed to goodAdapter, mutated by loadPage and read by position on
     * item click, so it must not be reassigned.
     */
    private ArrayList<GoodItem> goodItems = new ArrayList<>();
    /**
     * Set only when a response carries non-null shop data, so a failed load-more retries the same
     * next page.
     */
    private int pageNumber;
    /**
     * Keeps onResume from reloading page 1 every time the screen comes back to the front.
     */
    private boolean firstLoad;

    /**
     * 初始化UI
     */
    private void initViews() {
        setContentView(R.layout.shop_activity_special_list);

        backButton = findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        countDownView = (CountDownTimerView) findViewById(R.id.tv_countdown);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Shows the spinner before the first request; both loadPage callbacks turn it off.
        refreshLayout.setRefreshing(true);
        goodsList = (RecyclerView) findViewById(R.id.list_rv);
        goodAdapter = new LoadMoreAdapter<GoodItem>(this, goodsList, R.layout.shop_item_special_offer, goodItems) {
            @Override
            protected void convert(ViewHolder holder, GoodItem item, int position) {
                if (item != null) {
                    RoundedImageView goodImage=(RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productCoverImg, goodImage);
                    holder.setText(R.id.tv_good_name, item.productName);
                    holder.setText(R.id.tv_guige, item.productPackage);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productSystemPrice));

                    TextView originPrice = (TextView) holder.getView(R.id.tv_origin_price);
                    // Exact double comparison: for 12.5 against 9.9 the original price shows
                    // struck through; when they are equal it is hidden, which also resets a
                    // recycled row.
                    if (item.productPrice != item.productSystemPrice) {
                        originPrice.setVisibility(View.VISIBLE);
                        originPrice.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        // setFlags replaces all of the paint's flags with just these two.
                        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中间划线
                    } else {
                        originPrice.setVisibility(View.GONE);
                    }

                    ImageView shopImage=(ImageView) holder.getView(R.id.iv_shop_car);
                    shopImage.setImageResource(R.drawable.home_shop_car);
                }
            }
        };
        goodsList.setAdapter(goodAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if(intent!=null)
        {
            Bundle bundle=intent.getExtras();
            if(bundle!=null)
                activityId=bundle.getString("id");
        }
        initViews();
        bindListeners();
        // Set after views and listeners exist, so the load started by onResume can use them.
        firstLoad=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownView != null) {
            // Stops the countdown so it no longer ticks once the screen is gone.
            countDownView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(firstLoad)
        {
            firstLoad=false;
            loadPage(1);
        }
    }

    /**
     * 加载特价列表数据
     *
     * @param page
     */
    public void loadPage(final int page) {
        ShopApi.listActivityProducts(activityId,page, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                // When the screen is finishing, the method returns before touching any view, which
                // also leaves the spinner and the loading flag as they were.
                if (isFinishing()) return;
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    // Status 0 carries data; any other status shows the server message instead.
                    if (statusCode == 0) {
                        ShopData shopData = (ShopData) info.getData();
                        if (shopData != null) {
                            titleText.setText(shopData.activityType);//活动类型作为标题

                            // A refresh that returns the same end time leaves the running
                            // countdown untouched.
                            if (activityEndTime != shopData.activityEndTime) {
                                activityEndTime = shopData.activityEndTime;

                                countDownView.stop();
                                countDownView.setTime(activityEndTime);
                                countDownView.start();
                            }

                            /**
                             * 处理特价商品列表
                             */
                            pageNumber = page;
                            // Page 1 means the first load or a refresh: old rows are dropped and
                            // load-more is turned back on after an earlier short page turned it
                            // off.
                            if (page == 1) {
                                goodItems.clear();
                                goodAdapter.setLoadMoreEnabled(true);
                            }

                            if (shopData.activityProductList != null) {
                                goodItems.addAll(shopData.activityProductList);
                            }
                            goodAdapter.notifyDataSetChanged();

                            // 不足一页时关闭加载更多
                            if (shopData.activityProductList == null || shopData.activityProductList.size() < 20) {
                                // With a page size of 20, a page of 20 keeps load-more on, while a
                                // page of 7 items, or no list at all, ends paging.
                                goodAdapter.setLoadMoreEnabled(false);
                            }
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    // On failure, data is cast to a String and shown as the message.
                    ToastUtil.showToast((String) data);
                }
                // Cleared on every success or failure path so the next refresh or load-more can
                // start.
                goodAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error only stops the spinner and the loading state; the current rows
                // stay and no message is shown.
                refreshLayout.setRefreshing(false);
                goodAdapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a page is still loading is dropped and its spinner
                // hidden.
                if (goodAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter as loading; loadPage's callbacks clear this with
                // setLoading(false).
                goodAdapter.setLoadingFlag(true);
                loadPage(1);
            }
        });

        goodAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(pageNumber + 1);
            }
        });

        goodAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                //产品详情
                GoodItem item=goodItems.get(position);
                // Null entries are ignored and open nothing.
                if(item!=null)
                {
                    Bundle bundle=new Bundle();
                    // The detail screen reads the product id under the same "id" key this screen
                    // reads.
                    bundle.putString("id",item.productId);
                    navigateWithBundle(ShopGoodsDetailActivity.class,bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * Only the back button is registered with this listener, and it closes the screen.
     */
    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    SpecialPriceListActivity.this.finish();
                    break;
            }
        }
    };
}
