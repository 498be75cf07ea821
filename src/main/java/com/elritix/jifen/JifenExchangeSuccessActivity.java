/*
 * Shows the outcome of one exchange given by the "id" extra. The first onResume shows a modal
 * loading dialog and requests the result through IntegralApi; the callback closes that dialog and
 * fills in the order number, payment type, points spent, points remaining and creation time. Both
 * the close icon and the system back action open UserMainActivity with type 1 and then finish this
 * screen.
 */
package com.elritix.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.IntegralApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.entity.JifenResult;
import com.elritix.main.UserMainActivity;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;

public class JifenExchangeSuccessActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private TextView orderIdView, payWayView, reduceView, remainView, timeView;
    private String exchangeId;
    /**
     * Set in onCreate and cleared by the first onResume, so the result is fetched once and not on
     * later resumes.
     */
    private boolean needsReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // exchangeId is "-1" when the extras lack "id", and stays null when there are no
                // extras at all.
                exchangeId = bundle.getString("id", "-1");
            }
        }

        needsReload = true;

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsReload) {
            needsReload = false;
            // The dialog is shown before the request and closed at the top of the callback, before
            // the finishing check.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadResult();
        }
    }

    private void loadResult() {
        IntegralApi.getSaveExchangeResult(exchangeId, new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int errno, Object obj) {
                AppHelper.dismissDialog();
                // Returns before writing to views once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                if (isOk) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (errno == 0) {
                        JifenResult response = (JifenResult) jsonInfo.getData();
                        if (response != null) {
                            orderIdView.setText(response.orderNo);
                            payWayView.setText(response.payType);
                            // Both point amounts are shown as raw numbers followed by the points
                            // suffix.
                            reduceView.setText(response.payableFee + "积分");
                            remainView.setText(response.integralNum + "积分");
                            // createTime is treated as milliseconds and formatted to minute
                            // precision with the pattern shown.
                            timeView.setText(DateUtils.formatMillis(response.createTime, "yyyy-MM-dd HH:mm"));
                        }
                    } else {
                        // For a non-zero errno the server message is toasted and the fields stay
                        // empty; a null response also leaves them empty, without any message.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.jifen_activity_exchange_success);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // Swaps the back arrow for a close icon, since leaving this screen does not return to the
        // previous one.
        backButton.setImageResource(R.drawable.ic_page_close);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("兑换成功");

        orderIdView = (TextView) findViewById(R.id.tv_order_id);
        payWayView = (TextView) findViewById(R.id.tv_pay_way);
        reduceView = (TextView) findViewById(R.id.tv_jifen_reduce);
        remainView = (TextView) findViewById(R.id.tv_jifen_remain);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                // Goes through onBackPressed, so the icon and the system back action share one
                // exit path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces normal back navigation: it opens UserMainActivity with type 1 and finishes this
        // screen instead of popping back.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        navigateWithBundle(UserMainActivity.class, bundle);
        finish();
    }
}
