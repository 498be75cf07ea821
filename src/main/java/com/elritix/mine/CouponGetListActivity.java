/*
 * Lists coupons the user can still claim, page by page, and lets them claim one from its row or
 * open its detail screen. loadCoupons fetches a page and either replaces (page 1) or extends the
 * coupons list that the LoadMoreAdapter draws. Pull-to-refresh asks for page 1 and the adapter's
 * load-more hook asks for currentPage + 1. Claiming from a row calls receiveCoupon, which closes
 * this screen with RESULT_OK on success. Coming back from the detail screen with RESULT_OK reloads
 * page 1 and sets resultChanged, so onBackPressed also reports RESULT_OK to this screen's caller.
 */
package com.elritix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class CouponGetListActivity extends BaseActivity {

    private LoadMoreAdapter<YouhuiquanBean> adapter;
    /**
     * Shared with the adapter: loadCoupons clears and appends to it, and item clicks index
     * straight into it by adapter position.
     */
    private ArrayList<YouhuiquanBean> coupons = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    /**
     * Last page that loaded with code 0; a failed load-more leaves it unchanged, so the next
     * attempt asks for the same page again.
     */
    private int currentPage;
    private View backButton;
    private boolean needsReload;
    /**
     * Set when the detail screen returned RESULT_OK; onBackPressed passes it on as this screen's
     * result.
     */
    private boolean resultChanged;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };

    private void loadCoupons(final int page) {
        MineApi.listReceivableCoupon(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                // Dismisses the loading dialog that onActivityResult shows before reloading.
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YouhuiquanBean> entities = (ArrayList<YouhuiquanBean>) jsonInfo.getData();
                        // Example: page 2 succeeds, currentPage becomes 2 and the next load-more
                        // asks for page 3.
                        currentPage = page;
                        // A fresh first page replaces the list and switches load-more back on,
                        // since an earlier short page may have turned it off.
                        if (page == 1) {
                            coupons.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (entities != null) {
                            coupons.addAll(entities);
                        }
                        adapter.notifyDataSetChanged();
                        // Pages hold up to 20 items: a page of 20 keeps load-more on, while a page
                        // of 12 or a null list marks the end and turns it off.
                        if (entities == null || entities.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Cleared on every path that gets past the isFinishing check, including error
                // codes and failed calls.
                adapter.setLoading(false);
            }
        });
    }

    /*
     * 领取优惠券
     */
    private void receiveCoupon(String id) {
        // On success the screen sets RESULT_OK and closes at once, bypassing onBackPressed and its
        // resultChanged check.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.addUserCouponDetail(id, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ToastUtil.showToast("领取成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running, the pull only hides the spinner; otherwise the adapter
                // is marked as loading before page 1 is requested, and loadCoupons clears the mark
                // when its callback runs.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadCoupons(1);
                }
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCoupons(currentPage + 1);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes coupons directly, which only works because this is the same
                // list given to the adapter.
                YouhuiquanBean entity = coupons.get(position);
                if (entity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", entity.couponId);
                    // Request code 0; onActivityResult checks only the result code.
                    navigateForResult(CouponDetailActivity.class, bundle, 0);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("领取优惠券");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner shows until the first load's callback stops it.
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
                    // With a tip the text is the tip followed by the remaining count, for example
                    // a tip plus a count of 3; an empty tip shows the placeholder and no count.
                    useTimeView.setText(TextUtils.isEmpty(entity.couponTip) ? "无说明信息" :
                            entity.couponTip + "剩余" + entity.remainderNum + "次");
                    holder.setText(R.id.tv_coupon_validity, "适用门店：" + entity.storeNum + "家门店可使用");

                    TextView useButton = (TextView) holder.getView(R.id.tv_use);
                    // The id travels on the view's tag and is set again on every bind, so a
                    // recycled row claims the coupon it currently shows.
                    useButton.setTag(entity.couponId);
                    useButton.setText("立\n即\n领\n取");
                    useButton.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            String id = (String) v.getTag();
                            receiveCoupon(id);
                        }
                    });

                    TextView typeTextView = (TextView) holder.getView(R.id.tv_use_type);
                    int type = entity.applicableType;
                    // Each branch sets visibility explicitly, so a recycled row never keeps the
                    // badge from an earlier coupon; types other than 1 and 3 hide it.
                    switch (type) {
                        case 1: // 商城
                            typeTextView.setVisibility(View.VISIBLE);
                            typeTextView.setBackgroundResource(R.drawable.red_shape_ff4c4c_r3_stroke);
                            typeTextView.setTextColor(ContextCompat.getColor(CouponGetListActivity.this, R.color.red_ff4c4c));
                            typeTextView.setText("商城");
                            break;
                        case 3: // 点餐
                            typeTextView.setVisibility(View.VISIBLE);
                            typeTextView.setBackgroundResource(R.drawable.orange_shape_ff8800_r3_stroke);
                            typeTextView.setTextColor(ContextCompat.getColor(CouponGetListActivity.this, R.color.orange_ff8800));
                            typeTextView.setText("堂食");
                            break;
                        default:
                            typeTextView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };
        adapter.setEmptyView("暂无可领取优惠券", R.drawable.empty_youhuiquan);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads page 1 behind a loading dialog, which loadCoupons' callback later
        // dismisses.
        if (resultCode == RESULT_OK) {
            resultChanged = true;
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadCoupons(1);
        }
    }

    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // Makes the first onResume load page 1 exactly once.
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
