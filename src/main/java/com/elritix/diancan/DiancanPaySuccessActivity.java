/*
 * Shows the result of a paid order. onCreate reads the order id and builds the views. The first
 * onResume shows a loading dialog and fetches the result, then fills in the order number, pay
 * type, amount and time. Both the on-screen back button and the system back go to UserMainActivity
 * with type 4 and close this screen.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.main.UserMainActivity;
import com.elritix.shop.entity.OrderPaySuccess;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;

public class DiancanPaySuccessActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView orderIdView;
    private TextView payWayView;
    private TextView payAmountView;
    private TextView payTimeView;
    /**
     * Ensures the result is fetched only on the first onResume.
     */
    private boolean needsRefresh;

    private String orderId;

    private void loadPaySuccess() {
        ShopApi.getDealResult(orderId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object o) {
                // Dismisses the loading dialog opened in onResume before checking the outcome.
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo data = (JsonInfo) o;
                    if (status == 0) {
                        OrderPaySuccess order = (OrderPaySuccess) data.getData();
                        if (order != null) {
                            orderIdView.setText(order.orderNo);
                            payWayView.setText(order.payType);

                            StringBuilder builder = new StringBuilder();
                            // A wallet portion in parentheses is prefixed only when walletFee is
                            // non-zero, followed by the ￥ total.
                            if (order.walletFee != 0) {
                                builder.append("(含").append(NumberFormatUtils.formatPrice(order.walletFee)).append("个社区币)");
                            }
                            builder.append("￥").append(NumberFormatUtils.formatPrice(order.totalFee));
                            payAmountView.setText(builder.toString());

                            String time = DateUtils.formatMillis(order.createTime, "yyyy-MM-dd HH:mm");
                            payTimeView.setText(time);
                        }
                    } else {
                        String message = data.getMsg();
                        ToastUtil.showToast(message);
                    }
                } else {
                    // On failure the result object is the message string.
                    String message = (String) o;
                    ToastUtil.showToast(message);
                }
            }
        });
    }


    private void bindClickListeners() {
        // Routes through onBackPressed so both ways out behave the same.
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.shop_activity_pay_success);

        backButton = findViewById(R.id.iv_back);
        backButton.setImageResource(R.drawable.ic_page_close);

        titleView = findViewById(R.id.tv_title);
        titleView.setText("支付成功");

        orderIdView = findViewById(R.id.tv_order_id);
        payWayView = findViewById(R.id.tv_pay_way);
        payAmountView = findViewById(R.id.tv_pay_amount);
        payTimeView = findViewById(R.id.tv_pay_time);
    }

    /**
     * Does not call super: instead it opens the main screen with type 4 and finishes, so this
     * screen does not stay in the back stack.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        navigateWithBundle(UserMainActivity.class, bundle);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "-1" default applies only when extras exist; without extras orderId stays
                // null.
                orderId = bundle.getString("id", "-1");
            }
        }

        initViews();
        bindClickListeners();
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            // The dialog is non-cancelable and is dismissed at the start of the fetch callback.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadPaySuccess();
        }
    }
}
