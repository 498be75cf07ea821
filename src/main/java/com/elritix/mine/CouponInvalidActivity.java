/*
 * Lists the user's expired coupons page by page in read-only form. loadInvalidCoupons fetches a
 * page and either replaces (page 1) or extends the coupons list that the LoadMoreAdapter draws.
 * Pull-to-refresh asks for page 1 and the adapter's load-more hook asks for currentPage + 1. Rows
 * show the validity dates and a grey type badge, and offer no claim action or item click.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.YouhuiquanBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class CouponInvalidActivity extends BaseActivity {

    private LoadMoreAdapter<YouhuiquanBean> adapter;
    private ArrayList<YouhuiquanBean> coupons = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    /**
     * Last page that loaded with code 0; load-more asks for the page after it.
     */
    private int currentPage;
    private View backButton;
    /**
     * Makes only the first onResume trigger a load.
     */
    private boolean needsReload;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Closes without setting a result, since nothing on this screen changes data.
                    finish();
                    break;
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load only hides the spinner; otherwise the adapter is
                // marked loading before page 1 is requested.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadInvalidCoupons(1);
                }
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadInvalidCoupons(currentPage + 1);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("已失效");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Spinner stays on until the first load's callback stops it.
        refreshLayout.setRefreshing(true);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<YouhuiquanBean>(this, listView,
                R.layout.mine_item_coupon_list, coupons) {

            @Override
            protected void convert(ViewHolder holder, YouhuiquanBean entity, int position) {
                if (entity != null) {
                    holder.setText(R.id.tv_price, NumberFormatUtils.formatOneDecimal(entity.faceValue));
                    holder.setText(R.id.tv_coupon_name, entity.couponName);
                    TextView useTimeView = (TextView) holder.getView(R.id.tv_use_max);
                    useTimeView.setText(TextUtils.isEmpty(entity.couponTip) ? "无说明信息" : entity.couponTip);
                    // Both ends of the validity period are formatted as year-month-day from the
                    // coupon's millisecond times.
                    holder.setText(R.id.tv_coupon_validity, DateUtils.formatMillis(entity.startTime, "yyyy-MM-dd")
                            + " 至 " + DateUtils.formatMillis(entity.endTime, "yyyy-MM-dd"));
                    ((TextView) holder.getView(R.id.tv_use)).setText("已\n失\n效");

                    ViewGroup layoutFrame = (ViewGroup) holder.getView(R.id.layout_frame);
                    // Set on every bind, so every row frame is disabled whatever its coupon.
                    layoutFrame.setEnabled(false);
                    TextView typeTextView = (TextView) holder.getView(R.id.tv_use_type);
                    // Grey styling is applied before the switch for all rows, so only the text and
                    // visibility depend on the type.
                    typeTextView.setBackgroundResource(R.drawable.gray_shape_999999_r3_stroke);
                    typeTextView.setTextColor(ContextCompat.getColor(CouponInvalidActivity.this, R.color.gray_999999));
                    int type = entity.applicableType;
                    switch (type) {
                        case 1: // 商城
                            typeTextView.setVisibility(View.VISIBLE);
                            typeTextView.setText("商城");
                            break;
                        case 3: // 点餐
                            typeTextView.setVisibility(View.VISIBLE);
                            typeTextView.setText("堂食");
                            break;
                        // Hidden explicitly so a recycled row does not keep an earlier coupon's
                        // badge.
                        default:
                            typeTextView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };
        adapter.setEmptyView("暂无失效优惠券", R.drawable.empty_youhuiquan);
        listView.setAdapter(adapter);
    }

    /*
    * 获取已失效优惠券
    */
    public void loadInvalidCoupons(final int page) {
        // The same paging rules as the claimable list: page 1 replaces the list and re-enables
        // load-more, later pages append, and a page under 20 items or a null list turns load-more
        // off.
        MineApi.listBeOverdueCoupon(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Resets the spinner and loading flag so the user can try again.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YouhuiquanBean> entities = (ArrayList<YouhuiquanBean>) jsonInfo.getData();
                        // Example: page 3 succeeds, so currentPage becomes 3 and the next
                        // load-more asks for page 4.
                        currentPage = page;
                        if (page == 1) {
                            coupons.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (entities != null) {
                            coupons.addAll(entities);
                        }
                        adapter.notifyDataSetChanged();
                        // Example: a page of 7 items marks the end of the list.
                        if (entities == null || entities.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Cleared on every path past the isFinishing check, so paging is not left stuck
                // after an error.
                adapter.setLoading(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only read in onResume, so setting it before the views are built works the same as after.
        needsReload = true;
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadInvalidCoupons(1);
        }
    }
}
