/*
 * Shows one coupon's details and lets the user claim it or go use it. onCreate reads the coupon
 * ids from the launching intent, builds the views and shows the loading state. The first onResume
 * calls loadDetail, whose callback stores the CouponDetail and hands it to bindDetail, which fills
 * the text views, sets the action button from useStatus and refills the store list. useCoupon acts
 * on that same stored detail: status 0 claims the coupon, and status 1 opens a screen chosen by
 * applicableType. A successful claim sets dataChanged, so leaving through onBackPressed reports
 * RESULT_OK to the caller.
 */
package com.elritix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.main.UserMainActivity;
import com.elritix.mine.entity.CouponDetail;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

public class CouponDetailActivity extends BaseActivity {

    private TextView couponNameView;
    private TextView limitPriceView;
    private Button useButton;
    private TextView areaUseView;
    private TextView explainView;
    private TextView storeNumView;
    private RecyclerView storeRecyclerView;
    private BaseRecyclerAdapter<ShopAddress> storeAdapter;
    /**
     * Backing list handed to storeAdapter in initViews; bindDetail clears and refills it in place
     * so the adapter keeps seeing the same object.
     */
    private ArrayList<ShopAddress> storeList = new ArrayList<>();

    private View backButton;
    private String couponId;
    /**
     * Read from the "id_one" extra and sent with couponId to getCouponDetail; stays null when the
     * extra is absent.
     */
    private String secondaryId;
    private LoadingView stateView;
    /**
     * Set in onCreate so that only the first onResume loads the detail; later resumes do not
     * reload.
     */
    private boolean needsReload;
    /**
     * Null until the first successful load, so useCoupon does nothing when tapped before data
     * arrives.
     */
    private CouponDetail couponDetail;
    /**
     * Becomes true only after a successful claim; onBackPressed reads it to decide the activity
     * result.
     */
    private boolean dataChanged;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_to_use:
                    useCoupon();
                    break;
            }
        }
    };

    /**
     * Status 0 claims and status 1 navigates; for any other status nothing happens here, and
     * bindDetail disables the button for 2 and 3.
     */
    private void useCoupon() {
        if (couponDetail == null) return;
        int type = couponDetail.useStatus;
        if (type == 0) {
            AppHelper.showDialog(this, R.string.dialog_submiting, false);
            MineApi.addUserCouponDetail(couponId, new ApiCallback() {
                @Override
                public void onResult(boolean success, int code, Object data) {
                    AppHelper.dismissDialog();
                    // The response can arrive after the screen started closing; the dialog is
                    // dismissed first so it is never left up, then no view is touched.
                    if (isFinishing()) return;
                    if (success) {
                        JsonInfo jsonInfo = (JsonInfo) data;
                        if (code == 0) {
                            ToastUtil.showToast("领取成功！");
                            // Updates the status locally instead of reloading, so the next tap
                            // takes the status 1 branch; the label is set directly rather than
                            // through bindDetail.
                            couponDetail.useStatus = 1;
                            dataChanged = true;
                            CouponDetailActivity.this.useButton.setText("去使用");
                        } else {
                            ToastUtil.showToast(jsonInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) data);
                    }
                }
            });
            return;
        }
        if (type == 1) {
            if (couponDetail.applicableType == 1) {         // 去使用商城优惠券
                navigateTo(ShopHomeActivity.class);
            } else if (couponDetail.applicableType == 3) {   // 去使用点餐优惠券
                // Request code 101 is the one onActivityResult checks for.
                navigateForResult(QrDeviceActivity.class, null, 101);
            }
            return;
        }
    }

    /**
     * A non-null detail with code 0 dismisses the loading state and binds it; a null detail, a
     * non-zero code or a failed call shows the error state instead, and the RetryListener set in
     * onCreate calls this method again.
     */
    private void loadDetail() {
        MineApi.getCouponDetail(couponId, secondaryId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        CouponDetail detail = (CouponDetail) jsonInfo.getData();
                        if (detail != null) {
                            stateView.dismiss();
                            couponDetail = detail;
                            bindDetail();
                        } else {
                            stateView.showError();
                        }
                    } else {
                        stateView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateView.showError();
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void bindDetail() {
        couponNameView.setText(couponDetail.couponName);
        areaUseView.setText(couponDetail.couponUseRange);
        limitPriceView.setText(couponDetail.couponTip);
        explainView.setText(couponDetail.node);
        int useStatus = couponDetail.useStatus;
        // Maps useStatus to the button: 0 and 1 enabled, 2 and 3 disabled; any other value leaves
        // the button as it was.
        switch (useStatus) {
            case 0:
                useButton.setEnabled(true);
                useButton.setText("立即领取");
                break;
            case 1:
                useButton.setEnabled(true);
                // Type 3 coupons get the ordering label, every other type the generic use label.
                String text = couponDetail.applicableType == 3 ? "去点餐" : "去使用";
                useButton.setText(text);
                break;
            case 2:
                useButton.setEnabled(false);
                useButton.setText("已使用");
                break;
            case 3:
                useButton.setEnabled(false);
                useButton.setText("已失效");
                break;
        }
        // The count comes from the server's storeNum, not from the size of storeInfoList.
        storeNumView.setText("(共" + couponDetail.storeNum + "家门店)");
        // Clearing first keeps a reload from duplicating stores; a null list leaves the store list
        // empty.
        storeList.clear();
        ArrayList<ShopAddress> stores = couponDetail.storeInfoList;
        if (stores != null) {
            storeList.addAll(stores);
        }
        storeAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        useButton.setOnClickListener(clickListener);
    }

    /**
     * Assigns every view field, so it must run before bindListeners and before any load result is
     * bound.
     */
    private void initViews() {
        setContentView(R.layout.mine_activity_coupon_detail);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("优惠券详情");
        couponNameView = (TextView) findViewById(R.id.tv_coupon_name);
        limitPriceView = (TextView) findViewById(R.id.tv_limit_price);
        useButton = (Button) findViewById(R.id.btn_to_use);
        areaUseView = (TextView) findViewById(R.id.tv_area_use);
        explainView = (TextView) findViewById(R.id.tv_explain_use);
        storeNumView = (TextView) findViewById(R.id.tv_store_num);
        storeRecyclerView = (RecyclerView) findViewById(R.id.rv_store);
        storeAdapter = new BaseRecyclerAdapter<ShopAddress>(this,
                R.layout.mine_item_coupon_detail, storeList) {

            @Override
            protected void convert(ViewHolder holder, ShopAddress entity, int position) {
                if (entity != null) {
                    holder.setText(R.id.tv_store_name, entity.storeName);
                    holder.setText(R.id.tv_store_address, "地址：" + entity.storeAddr);
                    holder.setText(R.id.tv_store_phone, "电话：" + entity.storePhone);
                }
            }
        };
        storeRecyclerView.setAdapter(storeAdapter);
    }

    /**
     * Acts only on an OK result for request 101 that carries data; only type 7 forwards the
     * returned id to UserMainActivity, and any other type, including -1 for a missing extra, is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
            int type = data.getIntExtra("type", -1);
            String id = data.getStringExtra("entity");
            if (type == 7) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 5);
                bundle.putString("id", id);
                navigateWithBundle(UserMainActivity.class, bundle);
            }
        }
    }

    /**
     * Without a claim the result is left untouched, so the caller does not reload.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                couponId = bundle.getString("id");
                secondaryId = bundle.getString("id_one");
            }
        }
        initViews();
        bindListeners();
        // Created after initViews; retrying from it repeats loadDetail.
        stateView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        stateView.show();
        needsReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the loading state is not left attached once the activity is gone.
        if (stateView != null) {
            stateView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadDetail();
        }
    }
}
