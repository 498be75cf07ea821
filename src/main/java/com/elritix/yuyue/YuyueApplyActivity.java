/*
 * Collects one reservation request (a chosen service, an appointment time, a mobile number and an
 * optional remark) and submits it through ReservationApi.saveReservation. onCreate seeds productId
 * and serviceName from the launching extras, then calls initViews before bindListeners, since the
 * listeners attach to the views that initViews looks up. The service and the time are picked in
 * other screens started for result with request codes 1 and 2. onActivityResult writes their
 * answers into the shared fields that submitAppointment later checks. The notice URL is cached in
 * webUrl after the first successful fetch, so later taps open it without a network call.
 */
package com.elritix.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;

/**
 * 预约申请
 */
public class YuyueApplyActivity extends BaseActivity {

    private View backView;
    private TextView rightView;
    private TextView serviceTypeView;
    private TextView serviceTimeView;
    private EditText phoneEdit;
    private EditText remarkEdit;
    private TextView remarkCountView;
    private Button submitButton;

    /**
     * "-1" marks that no service is chosen yet; submitAppointment refuses to send while it holds,
     * and onCreate falls back to it when the "id" extra is absent.
     */
    private String productId = "-1";
    private String serviceName;
    /**
     * Zero means no time picked; onActivityResult ignores a returned zero, so an earlier pick
     * survives a later empty answer.
     */
    private long appointmentTime;
    /**
     * Empty until getReservationNotice returns a non-null URL; while empty, each tap on the notice
     * fetches it again.
     */
    private String webUrl;

    /**
     * Dispatches by view id; clicks on ids without a case do nothing.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_right:
                    showNotice();
                    break;
                case R.id.tv_service_type:
                    Bundle bundle = new Bundle();
                    // The current productId, possibly "-1", is handed to the service list, and its
                    // answer comes back in onActivityResult under request code 1.
                    bundle.putString("id", productId);
                    navigateForResult(YuyueServiceListActivity.class, bundle, 1);
                    break;
                case R.id.tv_service_time:
                    navigateForResult(YuyueTimeActivity.class, null, 2);
                    break;
                case R.id.btn_submit:
                    submitAppointment();
                    break;
            }
        }
    };

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the trimmed-free typed length against 300, e.g. 12 characters give
                // "12/300"; this watcher only displays the count and does not cut the text.
                remarkCountView.setText(s.length() + "/300");
            }
        });
        serviceTypeView.setOnClickListener(clickListener);
        serviceTimeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_apply);
        backView = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("我要预约");
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("预约须知");
        serviceTypeView = findViewById(R.id.tv_service_type);
        serviceTypeView.setText(serviceName);
        serviceTimeView = findViewById(R.id.tv_service_time);
        phoneEdit = findViewById(R.id.et_phone);
        remarkCountView = findViewById(R.id.tv_beizhu_num);
        remarkEdit = findViewById(R.id.et_beizhu);
        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * Checks run in order (service, then time, then a non-empty phone, then its format), and the
     * first failure toasts and returns, so only one message shows. The remark may be empty.
     */
    private void submitAppointment() {
        if ("-1".equals(productId)) {
            ToastUtil.showToast("请选择预约服务");
            return;
        }
        if (appointmentTime == 0) {
            ToastUtil.showToast("请选择预约时间");
            return;
        }
        String mobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        if (!CommonUtils.isMobileNumber(mobile)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }
        String remark = remarkEdit.getText().toString().trim();

        // The blocking dialog is shown before the request, and the callback dismisses it first,
        // even when the activity is already finishing.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);

        ReservationApi.saveReservation(productId, appointmentTime, mobile, remark, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (isSuccess) {
                    JsonInfo json = (JsonInfo) data;
                    String msg;
                    // With code 0, a non-null String id opens the success screen and ends this
                    // form, while null data toasts "数据为空". Any other code toasts the server
                    // message. When isSuccess is false, data itself is the message string.
                    if (code == 0) {
                        String id = (String) json.getData();
                        if (id != null) {
                            Bundle infoBundle = new Bundle();
                            infoBundle.putString("id", id);
                            navigateWithBundle(YuyueSuccessActivity.class, infoBundle);

                            // Finishing removes this filled form from the back stack behind the
                            // success screen.
                            finish();
                            return;
                        } else {
                            msg = "数据为空";
                        }
                    } else {
                        msg = json.getMsg();
                    }
                    ToastUtil.showToast(msg);
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Opens the notice page in CommonWebActivity, loading and caching its URL first when none is
     * cached.
     */
    public void showNotice(){
        if (!TextUtils.isEmpty(webUrl)) {
            Bundle noticeBundle = new Bundle();
            noticeBundle.putString("name", "预约须知");
            noticeBundle.putString("web_url", webUrl);
            navigateWithBundle(CommonWebActivity.class, noticeBundle);
        } else {
            AppHelper.showDialog(this, R.string.dialog_loading, false);

            ReservationApi.getReservationNotice(new ApiCallback() {
                @Override
                public void onResult(boolean isSuccess, int code, Object data) {
                    AppHelper.dismissDialog();
                    if (isFinishing()) return;
                    if (isSuccess) {
                        JsonInfo json = (JsonInfo) data;
                        if (code == 0) {
                            String url = (String) json.getData();
                            // A null URL with code 0 shows nothing and leaves webUrl empty, so the
                            // next tap asks again.
                            if (url != null) {
                                webUrl = url;
                                Bundle noticeBundle = new Bundle();
                                noticeBundle.putString("name", "预约须知");
                                noticeBundle.putString("web_url", webUrl);
                                navigateWithBundle(CommonWebActivity.class, noticeBundle);
                            }
                        } else {
                            String msg = json.getMsg();
                            ToastUtil.showToast(msg);
                        }
                    } else {
                        ToastUtil.showToast((String) data);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results leave the current selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:  // 选择服务
                    if (data != null) {
                        productId = data.getStringExtra("id");
                        serviceName = data.getStringExtra("name");
                        serviceTypeView.setText(serviceName);
                    }
                    break;
                case 2:  // 选择时间
                    if (data != null) {
                        long time = data.getLongExtra("entity", 0);
                        // A missing or zero "entity" extra returns early and keeps the previous
                        // appointmentTime and label.
                        if (time == 0) return;
                        appointmentTime = time;
                        // The label uses the year-month-day hour:minute pattern, while the raw
                        // millisecond value is what gets submitted.
                        serviceTimeView.setText(DateUtils.formatMillis(time, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys fall back to the "-1" sentinel and an empty name, so an empty
                // bundle behaves like no preselected service.
                productId = bundle.getString("id", "-1");
                serviceName = bundle.getString("name", "");
            }
        }
        initViews();
        bindListeners();
    }
}
