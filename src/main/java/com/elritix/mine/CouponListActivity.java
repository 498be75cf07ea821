/*
 * Shows the user's coupons in a paged, pull-to-refresh list and sends each coupon to the screen
 * where it can be used. loadCoupons fetches pages through MineApi.listCoupon and merges them into
 * the shared coupons list that the LoadMoreAdapter renders. Page 1 clears the list first, and
 * currentPage records the last page that arrived, so load-more asks for currentPage + 1. initViews
 * must run before bindListeners because the listeners attach to the views and the adapter created
 * there. The first load waits for onResume through needsReload, and results from the scanner and
 * the coupon-claiming screen return through onActivityResult.
 */
package com.elritix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.elritix.main.UserMainActivity;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.entity.YouhuiquanBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class CouponListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    private View backButton;
    private TextView invalidButton;
    private Button getButton;

    private LoadMoreAdapter<YouhuiquanBean> couponAdapter;

    /**
     * Backing list shared with couponAdapter; it is changed in place and the adapter is then
     * notified, so the reference must not be replaced.
     */
    private ArrayList<YouhuiquanBean> coupons = new ArrayList<>();

    /**
     * Last page number loaded successfully; it is set only on success with code 0, so a failed
     * page is requested again on the next load-more.
     */
    private int currentPage;
    /**
     * Set in onCreate and cleared on the first onResume, so the initial load runs once rather than
     * on every return to the activity.
     */
    private boolean needsReload;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_right:
                    navigateTo(CouponInvalidActivity.class);
                    break;
                case R.id.btn_get:
                    // Request code 0 is not 101, so a RESULT_OK reply from this screen takes the
                    // default branch in onActivityResult and reloads page 1.
                    navigateForResult(CouponGetListActivity.class, null, 0);
                    break;
            }
        }
    };


    private void initViews() {
        setContentView(R.layout.mine_activity_coupon_list);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("优惠抵用券");
        invalidButton = findViewById(R.id.tv_right);
        invalidButton.setVisibility(View.VISIBLE);
        invalidButton.setText("已失效");
        swipeLayout = findViewById(R.id.swipe_layout);
        // The spinner starts on so the first load, started in onResume, shows progress; each
        // result callback turns it off.
        swipeLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.rv_coupon);
        (couponAdapter = new LoadMoreAdapter<YouhuiquanBean>(this, recyclerView,
                R.layout.mine_item_coupon_list, coupons) {

            @Override
            protected void convert(ViewHolder holder, YouhuiquanBean youhuiquanBean, int position) {
                if (youhuiquanBean != null) {
                    holder.setText(R.id.tv_price, NumberFormatUtils.formatOneDecimal(youhuiquanBean.faceValue));
                    holder.setText(R.id.tv_coupon_name, youhuiquanBean.couponName);
                    TextView textView = (TextView) holder.getView(R.id.tv_use_max);
                    textView.setText(TextUtils.isEmpty(youhuiquanBean.couponTip) ? "无说明信息" : youhuiquanBean.couponTip);
                    String time1 = DateUtils.formatMillis(youhuiquanBean.startTime, "yyyy-MM-dd");
                    String time2 = DateUtils.formatMillis(youhuiquanBean.endTime, "yyyy-MM-dd");
                    String vali = time1 + " 至 " + time2;
                    holder.setText(R.id.tv_coupon_validity, vali);
                    TextView textView1 = (TextView) holder.getView(R.id.tv_use);
                    // The tag carries this row's applicableType to the click listener, which reads
                    // it back as an int; holders are recycled, so it is set again on every bind.
                    textView1.setTag(youhuiquanBean.applicableType);
                    textView1.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View view) {
                            int type = (int) view.getTag();
                            // Type 3 opens the scanner with request code 101, whose reply
                            // onActivityResult handles; every other type opens the shop home.
                            if (type == 3) {
                                navigateForResult(QrDeviceActivity.class, null, 101);
                            } else {
                                navigateTo(ShopHomeActivity.class);
                            }
                        }
                    });
                    TextView typeview = (TextView) holder.getView(R.id.tv_use_type);
                    // Types 1 and 3 each get their own badge colour, label and vertical button
                    // text; any other type hides the badge.
                    switch (youhuiquanBean.applicableType) {
                        case 1:
                            typeview.setVisibility(View.VISIBLE);
                            typeview.setBackgroundResource(R.drawable.red_shape_ff4c4c_r3_stroke);
                            typeview.setTextColor(ContextCompat.getColor(CouponListActivity.this, R.color.red_ff4c4c));
                            typeview.setText("商城");
                            textView1.setText("去\n使\n用");
                            break;
                        case 3:
                            typeview.setVisibility(View.VISIBLE);
                            typeview.setBackgroundResource(R.drawable.orange_shape_ff8800_r3_stroke);
                            typeview.setTextColor(ContextCompat.getColor(CouponListActivity.this, R.color.orange_ff8800));
                            typeview.setText("堂食");
                            textView1.setText("去\n点\n餐");
                            break;
                        default:
                            typeview.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }).setEmptyView("暂无优惠券", R.drawable.empty_youhuiquan);
        recyclerView.setAdapter(couponAdapter);
        getButton = (Button) findViewById(R.id.btn_get);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        invalidButton.setOnClickListener(clickListener);
        getButton.setOnClickListener(clickListener);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the adapter is already loading, the pull is dropped and its spinner stopped,
                // so a refresh does not start while another load is in flight.
                if (couponAdapter.isLoading()) {
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter busy before requesting page 1; the result callbacks clear this
                // with setLoading(false).
                couponAdapter.setLoadingFlag(true);
                loadCoupons(1);
            }
        });

        couponAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last successful one, e.g. currentPage 2 requests
                // page 3.
                loadCoupons(currentPage + 1);
            }
        });

        couponAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes coupons directly because the adapter renders that same
                // list.
                YouhuiquanBean cou = coupons.get(position);
                // Both ids are passed on as "id" and "id_one"; if either is missing, the tap does
                // nothing.
                if (cou == null || TextUtils.isEmpty(cou.couponId) || TextUtils.isEmpty(cou.couponDetailId)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", cou.couponId);
                bundle.putString("id_one", cou.couponDetailId);
                navigateWithBundle(CouponDetailActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    /**
     * Fetches one page of coupons. Page 1 replaces the list and later pages append to it. Whatever
     * the outcome, the refresh spinner and the adapter's loading state are cleared so another load
     * can start.
     */
    public void loadCoupons(int page) {
        MineApi.listCoupon(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                swipeLayout.setRefreshing(false);
                couponAdapter.setLoading(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean success, int rawCode, Object rawResult) {
                // Closes the blocking dialog that onActivityResult opens before a reload; this
                // happens even when the activity is finishing.
                AppHelper.dismissDialog();
                // A reply that arrives after finish() touches no views.
                if (isFinishing()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (success) {
                    JsonInfo result = (JsonInfo) rawResult;
                    if (rawCode == 0) {
                        ArrayList<YouhuiquanBean> list = (ArrayList<YouhuiquanBean>) result.getData();
                        // Recorded only on success, so load-more continues from the last page that
                        // arrived.
                        currentPage = page;
                        if (page == 1) {
                            coupons.clear();
                            // A refresh turns paging back on, since a short earlier page may have
                            // switched it off.
                            couponAdapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            coupons.addAll(list);
                        }
                        couponAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 items, or none, is taken as the last one: page 3
                        // returning 7 coupons turns load-more off, while 20 items keep it on.
                        if (list == null || list.size() < 20) {
                            couponAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) rawResult);
                }
                couponAdapter.setLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled scan or claim changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101://扫描
                    if (data != null) {
                        int type = data.getIntExtra("type", -1);
                        String content = data.getStringExtra("entity");
                        // Only scan type 7 is acted on: the scanned text is forwarded as "id",
                        // with type 5, to the main user screen; other types are ignored.
                        if (type == 7) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 5);
                            bundle.putString("id", content);
                            navigateWithBundle(UserMainActivity.class, bundle);
                        }
                    }
                    break;
                default:
                    // Any other request code, such as the claim screen's 0, reloads from page 1
                    // behind a loading dialog that the loadCoupons result dismisses.
                    AppHelper.showDialog(this, R.string.dialog_loading, false);
                    loadCoupons(1);
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter must exist before bindListeners attaches to them.
        initViews();
        bindListeners();
        needsReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadCoupons(1);
        }
    }
}
