/*
 * Shows the result of a finished point exchange. The order id from the launching intent is sent
 * once to the server, and the reply fills the order number, payment type, points spent, delivery
 * fee, remaining points and creation time. onResume runs that request only the first time, behind
 * a loading dialog that the callback closes. Leaving the screen, by the close icon or the system
 * back key, opens the user main screen with type 1 and finishes this one.
 */
package com.elritix.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.PointApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.entity.JifenResult;
import com.elritix.main.UserMainActivity;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;

public class PointExchangeSuccessActivity extends BaseActivity {
    private ImageView backView;
    private TextView titleView;
    private TextView orderIdText;
    private TextView payWayText;
    private TextView jifenReduceText;
    private TextView deliveryFeeText;
    private TextView jifenRemainText;
    private TextView timeText;

    private String orderId;
    private boolean needLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // If extras exist but lack "id", "-1" is sent; with no extras at all, orderId
                // stays null.
                orderId = extras.getString("id", "-1");
            }
        }

        // Set before the first onResume so the order is fetched once and not again when the screen
        // returns to the front.
        needLoad = true;
        initView();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadOrder();
        }
    }

    private void loadOrder() {
        PointApi.submitOrderSuccess(orderId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object resultObject) {
                // Dismissed before the isFinishing check, so the dialog opened in onResume is
                // closed on every reply, even when the screen is going away.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo resultInfo = (JsonInfo) resultObject;
                    if (code == 0) {
                        JifenResult result = (JifenResult) resultInfo.getData();
                        // A null payload with code 0 leaves the fields as laid out and shows no
                        // message.
                        if (result != null) {
                            orderIdText.setText(result.orderNo);
                            payWayText.setText(result.payType);
                            jifenReduceText.setText(result.payableFee + "乐享值");
                            // The delivery fee is shown as a deduction: "-￥" followed by the
                            // formatted fee.
                            deliveryFeeText.setText("-￥" + NumberFormatUtils.formatPrice(result.distributionFee));
                            jifenRemainText.setText(result.integralNum + "乐享值");
                            timeText.setText(DateUtils.formatMillis(result.createTime, "yyyy-MM-dd HH:mm"));
                        }
                    } else {
                        ToastUtil.showToast(resultInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resultObject);
                }
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.point_activity_exchange_success);
        backView = (ImageView) findViewById(R.id.iv_back);
        // The shared header's back arrow is replaced by a close icon.
        backView.setImageResource(R.drawable.ic_page_close);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("兑换成功");
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        payWayText = (TextView) findViewById(R.id.tv_pay_way);
        jifenReduceText = (TextView) findViewById(R.id.tv_jifen_reduce);
        deliveryFeeText = (TextView) findViewById(R.id.tv_peisong_money);
        jifenRemainText = (TextView) findViewById(R.id.tv_jifen_remain);
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        navigateWithBundle(UserMainActivity.class, bundle);

        finish();
    }
}
