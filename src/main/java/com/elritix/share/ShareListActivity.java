/*
 * Shows a paged, pull-to-refresh list of group-buy products fetched by ShareApi.listShareProducts,
 * with an optional title from the "name" extra. The first onResume requests page 1, the adapter's
 * load-more callback requests later pages, and a swipe refresh requests page 1 again. Each result
 * lands in loadPage, which replaces or appends to shareList and updates currentPage and the
 * load-more switch. Tapping a row opens either the home screen with the share or the product
 * detail.
 */
package com.elritix.share;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.elritix.api.ShareApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.home.entity.ShareBean;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 拼团列表
 */
public class ShareListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<ShareBean> adapter;
    private View backView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                title = bundle.getString("name");
            }
        }

        initViews();
        bindListeners();
        needLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean needLoad;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared on the first resume, so returning to this screen later does not
        // reload the list.
        if (needLoad) {
            needLoad = false;
            loadPage(1);
        }
    }

    /**
     * This is the same list the adapter was built with. Clearing or appending here and then
     * calling notifyDataSetChanged updates the rows, and item clicks index into it.
     */
    private ArrayList<ShareBean> shareList = new ArrayList<>();

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    private void bindListeners() {
        backView.setOnClickListener(backClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started while the adapter reports a load in progress is dropped and
                // its spinner stopped.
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
                // currentPage advances only when a page succeeds, so after a failed load-more the
                // next attempt requests the same page again.
                loadPage(currentPage + 1);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                ShareBean shareBean = shareList.get(position);
                if (shareBean != null) {
                    // With a stored merchant id, the detail opens without comparing store ids. No
                    // sharer id is passed on either path.
                    String merId = PrefsHelper.getInstance().getString("merId");
                    if (TextUtils.isEmpty(merId)) {
                        AppHelper.openHomeWithShare(ShareListActivity.this,
                                shareBean.merId,
                                shareBean.storeId,
                                shareBean.productId,
                                null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", shareBean.productId);
                        navigateWithBundle(ShareDetailActivity.class, bundle);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.share_activity_list_layout);

        backView = findViewById(R.id.iv_back);

        // With no title, the layout's own title texts stay as they are. "A;B" puts "A" in the
        // title and "B" in the subtitle. Because split uses limit -1, "A;" still yields two parts,
        // and split[1] is the empty string.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.tv_title);
            TextView subTitleView = (TextView) findViewById(R.id.tv_sub_title);
            if (title.contains(";")) {
                String[] split = title.split(";", -1);
                titleView.setText(split[0]);
                subTitleView.setText(split[1]);
            } else {
                titleView.setText(title);
                subTitleView.setVisibility(View.GONE);
            }
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner shows from the start and is stopped by the first loadPage result or network
        // error.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<ShareBean>(this, recyclerView, R.layout.share_item_list, shareList) {
            @Override
            protected void convert(ViewHolder holder, ShareBean shareBean, int pos) {
                if (shareBean != null) {
                    RoundedImageView roundedImageView = holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(shareBean.productImg, roundedImageView);
                    holder.setText(R.id.tv_good_name, shareBean.productName);

                    String lastTime = DateUtils.formatMillis(shareBean.endTime, "yyyy.MM.dd HH:mm") + " 结束";
                    holder.setText(R.id.tv_last_time, lastTime);

                    ProgressBar progressBar = holder.getView(R.id.pb_progress);
                    TextView tvProgress = holder.getView(R.id.tv_last_percent);
                    // A zero sellable count hides the progress row, which also keeps the
                    // percentage below from dividing by zero.
                    if (shareBean.canSellNum == 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        tvProgress.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(shareBean.canSellNum);
                        progressBar.setProgress(shareBean.surplusSellNum);
                        // Integer division truncates the percentage. For example, 3 left of 8
                        // gives 300 / 8 = 37, shown as "剩余37%".
                        int percent = shareBean.surplusSellNum * 100 / shareBean.canSellNum;
                        tvProgress.setVisibility(View.VISIBLE);
                        tvProgress.setText("剩余" + percent + "%");
                    }

                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(shareBean.productSharePrice));

                    TextView originPriceText = holder.getView(R.id.tv_origin_price);
                    // Both branches set visibility because RecyclerView reuses rows, which would
                    // otherwise keep the previous item's state.
                    if (shareBean.productPrice != shareBean.productSharePrice) {
                        originPriceText.setVisibility(View.VISIBLE);
                        originPriceText.setText("￥" + NumberFormatUtils.formatPrice(shareBean.productPrice));
                        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originPriceText.setVisibility(View.GONE);
                    }

                    TextView sharePrice = holder.getView(R.id.tv_share_price);
                    // A zero rebate hides the share-earnings label.
                    if (shareBean.backFee == 0) {
                        sharePrice.setVisibility(View.GONE);
                    } else {
                        sharePrice.setVisibility(View.VISIBLE);
                        sharePrice.setText("分享赚" + NumberFormatUtils.formatPrice(shareBean.backFee) + "元");
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * The last page loaded successfully. It starts at 0 and is set only inside a successful
     * result.
     */
    private int currentPage;

    public void loadPage(final int page) {
        ShareApi.listShareProducts(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int statusCode, Object entity) {
                // A result that arrives while the activity is finishing is ignored entirely,
                // including the adapter's loading flag.
                if (isFinishing()) {
                    return;
                }

                refreshLayout.setRefreshing(false);
                if (success) {
                    // When success is false, entity is an error message string. When it is true,
                    // entity is a JsonInfo, and status code 0 marks a usable page.
                    JsonInfo info = (JsonInfo) entity;
                    if (statusCode == 0) {
                        ArrayList<ShareBean> pageList = (ArrayList<ShareBean>) info.getData();
                        currentPage = page;
                        // Page 1 replaces the whole list and turns load-more back on, so a refresh
                        // after reaching the end can page again.
                        if (page == 1) {
                            shareList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (pageList != null) {
                            shareList.addAll(pageList);
                        }
                        adapter.notifyDataSetChanged();

                        // A page shorter than 20 items, or a null one, counts as the last page.
                        // For example, page 3 returning 12 items disables load-more.
                        if (pageList == null || pageList.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) entity);
                }
                // Cleared after every handled result, whether it succeeded or not.
                adapter.setLoading(false);
            }
        });
    }
}
