/*
 * Shows products from DivertApi.getSysProductList in a RecyclerView, and a tap passes the entry's
 * merId, storeId and productId to AppHelper.openHomeWithDaoliu. onCreate reads the "name" extra
 * and must run initViews before setListeners, since the listeners use the adapter and swipe layout
 * built there. The first fetch is deferred to onResume via pendingLoad. Refresh, load-more and
 * that first fetch all go through loadData, whose callback edits the dataList shared with the
 * adapter and sets pageIndex, which load-more reads.
 */
package com.elritix.daoliu;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DivertApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.home.entity.DaoliuBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * Paged list fetched through DivertApi.getSysProductList, with pull-to-refresh reloading page 1 and
 * load-more asking for the next page.
 */
public class DaoliuListSysActivity extends BaseActivity {

    private String titleText;

    private View backView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private LoadMoreAdapter<DaoliuBean> adapter;
    /**
     * This instance is what the adapter renders. loadData mutates it in place, so it must not be
     * replaced.
     */
    private ArrayList<DaoliuBean> dataList = new ArrayList<>();
    /**
     * Page of the last code-0 response, starting at 0. A failed request leaves it as it is, so
     * load-more retries the same page.
     */
    private int pageIndex;
    /**
     * Makes only the first onResume after onCreate fetch page 1. Returning to the screen later
     * keeps the current list.
     */
    private boolean pendingLoad;

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    private void setListeners() {
        backView.setOnClickListener(backClickListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a fetch the adapter reports as running is dismissed at once,
                // keeping two responses from rebuilding dataList together.
                if (adapter.isLoading()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Raised before the request so a repeated pull is turned away by isLoading until
                // the callback calls setLoading(false).
                adapter.setLoadingFlag(true);
                loadData(1);
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after pageIndex. That field moves only on a code-0 reply.
                loadData(pageIndex + 1);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View convertView, RecyclerView.ViewHolder holder, int position) {
                // The position indexes dataList, the same list the adapter displays. Null entries
                // are ignored.
                DaoliuBean item = dataList.get(position);
                if (item != null) {
                    // The entry's ids go unchecked to AppHelper, unlike the productId check in
                    // DaoliuListMerActivity.
                    AppHelper.openHomeWithDaoliu(DaoliuListSysActivity.this, item.merId, item.storeId, item.productId);
                }
            }

            @Override
            public boolean onItemLongClick(View convertView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * The spinner starts here so the first fetch shows it. Only loadData's callbacks hide it.
     */
    private void initViews() {
        setContentView(R.layout.daoliu_activity_list_layout);
        backView = findViewById(R.id.iv_back);

        if (!TextUtils.isEmpty(titleText)) {
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            TextView tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);

            // "title;subtitle" fills both views, a plain title hides the subtitle
            if (titleText.contains(";")) {
                // The -1 limit keeps trailing empties, so "Sale;" yields ["Sale", ""] and an empty
                // subtitle. "A;B;C" uses only "A" and "B".
                String[] titleSplit = titleText.split(";", -1);
                tvTitle.setText(titleSplit[0]);
                tvSubTitle.setText(titleSplit[1]);
            } else {
                tvTitle.setText(titleText);
                tvSubTitle.setVisibility(View.GONE);
            }
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LoadMoreAdapter<DaoliuBean>(this, recyclerView, R.layout.daoliu_item_list, dataList) {
            @Override
            protected void convert(ViewHolder holder, DaoliuBean item, int position) {
                if (item != null) {
                    RoundedImageView ivAvatar = holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productImg, ivAvatar);

                    holder.setText(R.id.tv_good_name, item.productName);
                    // A limitNum of -1 gives an empty label, and 5 gives "限购5份".
                    holder.setText(R.id.tv_limit_num, item.limitNum == -1 ? "" : "限购" + item.limitNum + "份");

                    ProgressBar progressBar = holder.getView(R.id.pb_progress);
                    TextView tvPercent = holder.getView(R.id.tv_last_percent);

                    // Zero stock capacity hides the bar, keeping its space with INVISIBLE, and
                    // removes the percent text. This also keeps the division below from dividing
                    // by zero.
                    if (item.canSellNum == 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        tvPercent.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(item.canSellNum);
                        progressBar.setProgress(item.surplusSellNum);

                        // Integer division rounds down, so 1 remaining of 3 gives 100 / 3 = 33 and
                        // shows "剩余33%".
                        int percent = item.surplusSellNum * 100 / item.canSellNum;
                        tvPercent.setVisibility(View.VISIBLE);
                        tvPercent.setText("剩余" + percent + "%");
                    }

                    holder.setText(R.id.tv_last_time, DateUtils.formatMillis(item.endTime, "yyyy.MM.dd HH:mm") + " 结束");
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productDivertPrice));

                    TextView tvOriginPrice = holder.getView(R.id.tv_origin_price);
                    // The struck-through original price shows only when it differs from the divert
                    // price. setFlags overwrites every paint flag, so anti-alias is set again
                    // here.
                    if (item.productPrice != item.productDivertPrice) {
                        tvOriginPrice.setVisibility(View.VISIBLE);
                        tvOriginPrice.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        tvOriginPrice.setVisibility(View.GONE);
                    }

                    ImageView ivCar = holder.getView(R.id.iv_shop_car);
                    ivCar.setImageResource(R.drawable.home_gou);
                }
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Asynchronous. Only a successful response with code 0 changes dataList, pageIndex or the
     * load-more state.
     */
    public void loadData(final int page) {
        DivertApi.getSysProductList(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Connection failure ends the spinner and loading state without a toast.
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // Responses that arrive while the activity is finishing are ignored and leave the
                // views untouched.
                if (isFinishing()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<DaoliuBean> list = (ArrayList<DaoliuBean>) jsonInfo.getData();
                        // Stored before the list is inspected, so a null or empty page still
                        // advances the index.
                        pageIndex = page;
                        // Page 1 starts the list over and turns load-more on again, undoing a stop
                        // caused by an earlier short page.
                        if (page == 1) {
                            dataList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            dataList.addAll(list);
                        }

                        adapter.notifyDataSetChanged();

                        // a page shorter than 20 items means there is nothing more to load
                        if (list == null || list.size() < 20) {
                            // Exactly 20 items leave load-more enabled. A total of 20 therefore
                            // costs a second request that comes back empty or null before this
                            // turns it off.
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        // A non-zero code is a server-side refusal, and its message is shown as
                        // is.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // When the request fails, data carries the error message as a String.
                    String msg = (String) data;
                    ToastUtil.showToast(msg);
                }

                // Reached on every path but the finishing check, so a new refresh or load-more can
                // start.
                adapter.setLoading(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Becomes the header text. When there are no extras it stays null and the header
                // keeps its layout text.
                titleText = bundle.getString("name");
            }
        }

        initViews();
        setListeners();

        pendingLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadData(1);
        }
    }
}
