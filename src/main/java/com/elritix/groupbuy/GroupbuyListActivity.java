/*
 * Lists the group-buy products of one activity, a page at a time. The first onResume loads page 1.
 * After that, pull-to-refresh reloads page 1 and the adapter's load-more asks for currentPage + 1,
 * both through loadGoods. Each reply appends to the goods list the adapter shows: page 1 clears it
 * first, and a page with fewer than 20 items turns load-more off. Tapping a row opens
 * GroupbuyDetailActivity with the product id and the shop id stored in preferences.
 */
package com.elritix.groupbuy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.GroupbuyApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.ShopData;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 拼团商品列表
 */
public class GroupbuyListActivity extends BaseActivity {

    /**
     * Read from the "id" extra and sent with every listTgProducts call.
     */
    private String activityId;

    /**
     * The last page that loaded with data. It changes only when a reply carries data, so a failed
     * load-more asks for the same next page again.
     */
    private int currentPage;

    /**
     * Set in onCreate and cleared by the first onResume, so the list loads once and not on every
     * return to the screen.
     */
    private boolean needsRefresh;

    /**
     * Backing list of the adapter. Item clicks index it directly by position.
     */
    private ArrayList<GoodItem> goods = new ArrayList<>();

    private LoadMoreAdapter<GoodItem> adapter;

    private View backButton;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView listView;

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {

            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                activityId = bundle.getString("id");
            }
        }

        initViews();

        setListeners();

        needsRefresh = true;
    }

    private void setListeners() {
        // Only the back view gets this listener, so the iv_back case is the only one it handles.
        backButton.setOnClickListener(backClickListener);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh is dropped while a load-more request is running, so two replies never
                // write to goods at once. Otherwise the loading flag is set, which holds off
                // load-more until the callback clears it.
                if (adapter.isLoading()) {
                    swipeLayout.setRefreshing(false);
                    return;
                }

                adapter.setLoadingFlag(true);

                loadGoods(1);
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that loaded.
                loadGoods(currentPage + 1);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

                GoodItem item = goods.get(position);
                if (item != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.productId);
                    // The shop id comes from preferences under "shop_id", not from this screen's
                    // intent.
                    bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));

                    navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);

        backButton = findViewById(R.id.iv_back);

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText("超值团购");

        swipeLayout = findViewById(R.id.swipe_layout);
        // The spinner is shown from the start and is cleared by the first reply.
        swipeLayout.setRefreshing(true);

        listView = findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<GoodItem>(this, listView, R.layout.shop_item_special_offer, goods) {
            @Override
            protected void convert(ViewHolder holder, GoodItem item, int position) {

                if (item != null) {

                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productCoverImg, imageView);

                    holder.setText(R.id.tv_good_name, item.productName);
                    holder.setText(R.id.tv_guige, item.productPackage);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productSystemPrice));

                    TextView originPriceText = (TextView) holder.getView(R.id.tv_origin_price);
                    // The strike-through flag is set on each bind where the original price is
                    // shown.
                    if (item.productPrice != item.productSystemPrice) {
                        originPriceText.setVisibility(View.VISIBLE);
                        originPriceText.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    } else {
                        originPriceText.setVisibility(View.GONE);
                    }

                    ImageView carImage = (ImageView) holder.getView(R.id.iv_shop_car);
                    carImage.setImageResource(R.drawable.home_groupbuy);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Requests one page. Page 1 replaces the list and any other page appends to it. Every reply,
     * including failures, clears the spinner and the loading flag.
     */
    public void loadGoods(final int page) {

        GroupbuyApi.listTgProducts(activityId, page,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object obj) {
                        if (isFinishing()) {
                            return;
                        }

                        swipeLayout.setRefreshing(false);

                        if (success) {
                            JsonInfo info = (JsonInfo) obj;
                            if (code == 0) {

                                ShopData data = (ShopData) info.getData();
                                if (data != null) {
                                    // The page is recorded only once its data has arrived.
                                    currentPage = page;

                                    // Page 1 starts over and turns load-more back on, in case an
                                    // earlier short page had turned it off.
                                    if (page == 1) {
                                        goods.clear();
                                        adapter.setLoadMoreEnabled(true);
                                    }

                                    if (data.activityProductList != null) {
                                        goods.addAll(data.activityProductList);
                                    }
                                    adapter.notifyDataSetChanged();

                                    // 20 is treated as a full page. For example, page 3 returning
                                    // 12 items stops load-more, while exactly 20 leaves it on, and
                                    // the next page may then come back empty.
                                    if (data.activityProductList == null || data.activityProductList.size() < 20) {
                                        adapter.setLoadMoreEnabled(false);
                                    }
                                }

                            } else {
                                String msg = info.getMsg();
                                ToastUtil.showToast(msg);
                            }

                        } else {
                            String msg = (String) obj;
                            ToastUtil.showToast(msg);
                        }

                        // Skipped only by the early return when the activity is finishing. Every
                        // other reply clears the flag.
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onNetworkError() {
                        // A network error leaves goods and currentPage untouched. It only clears
                        // the spinner and the loading flag.
                        swipeLayout.setRefreshing(false);

                        adapter.setLoading(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsRefresh) {
            needsRefresh = false;

            loadGoods(1);
        }
    }
}
