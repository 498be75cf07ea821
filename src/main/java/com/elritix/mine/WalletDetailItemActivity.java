/*
 * Shows one wallet ledger entry. It reads the entry id and order number from the intent extras and
 * fetches the entry from MineApi.getWalletDetail once, on the first onResume. It then writes the
 * entry's fields into the layout's TextViews through the setText helper.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.WalletDetailBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;

/**
 * 荷包明细详情: one ledger entry, looked up by the "id" (accountDetailId) and "name" (orderNo)
 * extras that WalletDetailListActivity passes.
 */
public class WalletDetailItemActivity extends BaseActivity {

    private String detailId;
    private String orderNo;
    /**
     * Cleared on the first onResume, so the entry is fetched once per screen instance.
     */
    private boolean pendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, both keys stay null and are passed to the request as null.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            detailId = bd.getString("id");
            orderNo = bd.getString("name");
        }
        setContentView(R.layout.mine_activity_wallet_detail_item);
        ((TextView) findViewById(R.id.tv_title)).setText("明细详情");
        findViewById(R.id.iv_back).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                finish();
            }
        });
        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadDetail();
        }
    }

    /**
     * Every id passed here must belong to a TextView in mine_activity_wallet_detail_item, or the
     * cast fails.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void loadDetail() {
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        MineApi.getWalletDetail(detailId, orderNo, new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int status, Object result) {
                // Dismissed before the isFinishing check so the dialog never outlives the request;
                // a finishing screen then skips the view updates.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (isOk) {
                    JsonInfo info = (JsonInfo) result;
                    // Status 0 fills the fields from the returned bean, and any other status shows
                    // the server's msg. A transport failure shows result as a String.
                    if (status == 0) {
                        WalletDetailBean bean = (WalletDetailBean) info.getData();
                        if (bean != null) {
                            setText(R.id.tv_detail_name, bean.accountTypeName);
                            // Same sign rule as the ledger row: only positive amounts get a "+".
                            setText(R.id.tv_detail_num, (bean.accountMoneyNum > 0 ? "+" : "") + NumberFormatUtils.formatPrice(bean.accountMoneyNum));
                            setText(R.id.tv_pay_type, bean.payTypeName);
                            // The order number comes from the intent extra, not from the returned
                            // bean.
                            setText(R.id.tv_order_no, orderNo);
                            setText(R.id.tv_trans_no, bean.payTransNo);
                            // Each amount goes through formatPrice. The remaining balance gets the
                            // 剩余社区币 label, and the creation time is formatted from createTime with
                            // the pattern yyyy-MM-dd HH:mm.
                            setText(R.id.tv_detail_money, NumberFormatUtils.formatPrice(bean.accountDetailMoney));
                            setText(R.id.tv_largess_money, NumberFormatUtils.formatPrice(bean.largessDetailMoney));
                            setText(R.id.tv_last, "剩余社区币 " + NumberFormatUtils.formatPrice(bean.surplusAccountMoney));
                            setText(R.id.tv_detail_time, DateUtils.formatMillis(bean.createTime, "yyyy-MM-dd HH:mm"));
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }
}
