/*
 * Shows the confirmation screen after a reservation is submitted. It reads the reservation id from
 * the launching intent, then on the first resume shows a loading dialog and fetches the saved
 * reservation. On success it fills in the reservation number, service name, formatted time and
 * phone number. The close button finishes the screen.
 */
package com.elritix.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;
import com.elritix.yuyue.entity.YuyueSuccess;

public class YuyueSuccessActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;

    private TextView orderIdText;
    private TextView serviceNameText;
    private TextView timeText;
    private TextView phoneText;

    /**
     * Set from the launching extras. It is "-1" when the extras carry no id, and stays null when
     * there are no extras.
     */
    private String reservationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                reservationId = bundle.getString("id", "-1");
            }
        }
        initViews();
        bindListeners();

        // 获取信息
        pendingLoad = true;
    }

    /**
     * True only between `onCreate` and the first `onResume`, so later resumes do not fetch again.
     */
    private boolean pendingLoad;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            // The dialog shown here is dismissed first thing in the callback, before the finishing
            // check.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadSuccessInfo();
        }
    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_apply_success);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setImageResource(R.drawable.ic_page_close);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("提交成功");

        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        serviceNameText = (TextView) findViewById(R.id.tv_yuyue_service);
        timeText = (TextView) findViewById(R.id.tv_yuyue_time);
        phoneText = (TextView) findViewById(R.id.tv_yuyue_phone);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                finish();
            }
        });
    }

    private void loadSuccessInfo() {
        ReservationApi.getSaveReservation(reservationId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (YuyueSuccessActivity.this.isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        YuyueSuccess suc = (YuyueSuccess) info.getData();
                        if (suc != null) {
                            orderIdText.setText(suc.reservationNo);
                            serviceNameText.setText(suc.productName);
                            // `reservationTime` is formatted as milliseconds using the pattern
                            // "yyyy-MM-dd HH:mm".
                            timeText.setText(DateUtils.formatMillis(suc.reservationTime, "yyyy-MM-dd HH:mm"));
                            phoneText.setText(suc.phone);
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the fields empty.
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }
}
