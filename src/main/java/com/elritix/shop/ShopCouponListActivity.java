/*
 * Lists the coupons usable for an order, fetched page by page from ShopApi.listCouponsForOrder
 * with the type and entity passed in the launching intent, and hands back the coupon the user
 * taps. The caller's current coupon id, also read from the intent, is highlighted in the list.
 * Tapping a coupon with status 1 finishes with RESULT_OK, returning its couponDetailId as "id" and
 * its faceValue as "entity". Paging works like this: page 1 on the first resume or on
 * pull-to-refresh replaces the list, load-more appends, and a page shorter than 20 ends paging.
 */
package com.elritix.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.YouhuiquanBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

/**
 * 选择优惠券
 */
public class ShopCouponListActivity extends BaseActivity {

    private View backView;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<YouhuiquanBean> couponAdapter;
    private ArrayList<YouhuiquanBean> coupons = new ArrayList<>();

    /**
     * Last page loaded with status 0; load-more requests currentPage + 1.
     */
    private int currentPage;
    /**
     * Coupon type from the intent, defaulting to 0. It is sent to the API and also picks the label
     * that every row shows.
     */
    private int couponType;
    /**
     * Passed unchanged to the API; it stays null when the intent has no extras.
     */
    private String couponEntity;
    /**
     * Id of the coupon the caller had already chosen; rows whose couponDetailId equals it are
     * drawn selected. The default "-1" is used when the intent has no id.
     */
    private String selectedCouponId = "-1";

    private boolean needsRefresh;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    private void bindListeners() {
        backView.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh is refused while a load is already running, and the spinner is stopped
                // at once.
                if (couponAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                couponAdapter.setLoadingFlag(true);
                loadCoupons(1);
            }
        });
        couponAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadCoupons(currentPage + 1);
            }
        });
        couponAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }

            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes coupons directly, the list the adapter was built with.
                YouhuiquanBean couponBean = coupons.get(position);
                // Only coupons with status 1 can be chosen; taps on any other coupon are ignored.
                if (couponBean != null && couponBean.status == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("id", couponBean.couponDetailId);
                    // The "entity" result carries the coupon's face value, not the entity string
                    // this screen received.
                    intent.putExtra("entity", couponBean.faceValue);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);

        backView = findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("优惠抵用券");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new LoadMoreAdapter<YouhuiquanBean>(this, recyclerView, R.layout.shop_item_coupon_list, coupons) {

            @Override
            protected void convert(ViewHolder holder, YouhuiquanBean data, int position) {
                if (data != null) {
                    holder.setText(R.id.tv1, data.couponName);
                    holder.setText(R.id.tv_price, NumberFormatUtils.formatOneDecimal(data.faceValue));
                    holder.setText(R.id.tv_use_max, data.couponTip);
                    holder.setText(R.id.tv_coupon_validity,
                            DateUtils.formatMillis(data.startTime, "yyyy-MM-dd")
                                    + " 至 " + DateUtils.formatMillis(data.endTime, "yyyy-MM-dd"));
                    TextView couponTypeView = (TextView) holder.getView(R.id.tv_use_type);
                    // The label depends on the activity-wide couponType, not on the coupon, so
                    // every row shows the same text: 1 shows a red label, 3 an orange one, and any
                    // other type hides it.
                    switch (couponType) {
                        case 1:
                            couponTypeView.setVisibility(View.VISIBLE);
                            couponTypeView.setBackgroundResource(R.drawable.red_shape_ff4c4c_r3_stroke);
                            couponTypeView.setTextColor(ContextCompat.getColor(ShopCouponListActivity.this, R.color.red_ff4c4c));
                            couponTypeView.setText("商城");
                            break;
                        case 3:
                            couponTypeView.setVisibility(View.VISIBLE);
                            couponTypeView.setBackgroundResource(R.drawable.orange_shape_ff8800_r3_stroke);
                            couponTypeView.setTextColor(ContextCompat.getColor(ShopCouponListActivity.this, R.color.orange_ff8800));
                            couponTypeView.setText("堂食");
                            break;
                        default:
                            couponTypeView.setVisibility(View.GONE);
                            break;
                    }
                    ViewGroup frameLayout = (ViewGroup) holder.getView(R.id.layout_frame);
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_bg);
                    // Rows are recycled, so the selected state is cleared first and then set again
                    // only for a status-1 coupon matching selectedCouponId.
                    imageView.setSelected(false);
                    if (data.status == 1) {
                        frameLayout.setEnabled(true);
                        imageView.setEnabled(true);
                        imageView.setSelected(selectedCouponId.equals(data.couponDetailId));
                    } else {
                        // Coupons without status 1 are drawn disabled, and their label is greyed,
                        // overriding the colour the switch above set.
                        frameLayout.setEnabled(false);
                        imageView.setEnabled(false);
                        couponTypeView.setBackgroundResource(R.drawable.gray_shape_999999_r3_stroke);
                        couponTypeView.setTextColor(ContextCompat.getColor(ShopCouponListActivity.this, R.color.gray_999999));
                    }
                }
            }
        };
        recyclerView.setAdapter(couponAdapter);
    }

    public void loadCoupons(final int page) {
        ShopApi.listCouponsForOrder(page, couponType, couponEntity, new ApiCallback() {

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                couponAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isOk, int statusCode, Object result) {
                // Unlike the product list, no dialog is dismissed here, and there is no generation
                // check, because this screen has no sort to change.
                if (isFinishing())
                    return;
                refreshLayout.setRefreshing(false);
                if (isOk) {
                    JsonInfo info = (JsonInfo) result;
                    if (statusCode == 0) {
                        ArrayList<YouhuiquanBean> datas = (ArrayList<YouhuiquanBean>) info.getData();
                        // currentPage advances only on status 0, so a failed page is requested
                        // again on the next load-more.
                        currentPage = page;
                        // Page 1 replaces the list and turns load-more back on.
                        if (page == 1) {
                            coupons.clear();
                            couponAdapter.setLoadMoreEnabled(true);
                        }
                        if (datas != null) {
                            coupons.addAll(datas);
                        }
                        couponAdapter.notifyDataSetChanged();
                        // Fewer than 20 coupons means this was the last page. For example, 45
                        // coupons load as 20, 20 and 5, and paging stops after the third page.
                        if (datas == null || datas.size() < 20) {
                            couponAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                // The adapter's loading state is cleared after every result, whether or not it
                // succeeded.
                couponAdapter.setLoading(false);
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
                // Extras are read before initViews, because the adapter's row binding and the
                // first request both depend on them.
                selectedCouponId = bundle.getString("id", "-1");
                couponType = bundle.getInt("type", 0);
                couponEntity = bundle.getString("entity");
            }
        }

        initViews();

        bindListeners();

        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsRefresh is set in onCreate, so only the first resume triggers the page-1 load;
        // returning to this screen later keeps the list.
        if (needsRefresh) {
            needsRefresh = false;
            loadCoupons(1);
        }
    }
}
