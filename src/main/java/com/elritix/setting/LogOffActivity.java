/*
 * Lets the signed-in user cancel their account after confirming with an SMS code. onCreate builds
 * the views, wires one shared click listener and shows the stored user's masked phone number.
 * Tapping the SMS button requests a code and starts a once-per-second countdown on the shared
 * handler. Tapping confirm checks that the phone and code fields are filled, asks for
 * confirmation, then sends the typed code to logout. On success, a notice dialog clears the stored
 * user id and opens the home screen. The countdown fields are shared by the request callback, the
 * Runnable and onDestroy, which removes any pending tick.
 */
package com.elritix.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.util.CommonUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

public class LogOffActivity extends BaseActivity {

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the activity,
     * which is the main thread, so countdown ticks may touch views.
     */
    Handler handler = new Handler();
    private View backView;//返回
    private View okButton;//确认按钮
    private TextView phoneText;//手机号
    private EditText smsEdit;//验证码输入框
    private TextView smsText;//验证码按钮,发送验证码

    /**
     * Seconds left before the SMS button is re-enabled. It is set to 60 when a code is sent and
     * lowered by one on each tick of countdownTask.
     */
    private int countdown;//验证码计时
    /**
     * A new Runnable is created each time a code is sent. It stays null until then, which is why
     * onDestroy checks it before removing callbacks.
     */
    private Runnable countdownTask;//计时器

    //点击事件
    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(final View v) {

            // Dispatches by view id. Only the three views wired in bindClicks reach here, so the
            // default branch does nothing.
            switch (v.getId()) {

                case R.id.tv_sms: //发送验证码
                    sendSmsCode();
                    break;

                case R.id.iv_back: //返回
                    finish();
                    break;

                case R.id.btn_ok: //注销按钮
                    confirmLogOff();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // The phone is read from the label that loadUser fills, so it is empty when the store had
        // no current user.
        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号为空");
            return;
        }

        // Disabling the button first stops repeat taps while the request is pending. It becomes
        // tappable again only on failure or when the countdown reaches its end.
        smsText.setEnabled(false);
        smsText.setText("获取中...");

        UserApi.loginByMobilesValidate("", "",
                5, new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object result) {
                        // The screen was closed while the request was pending, so no countdown
                        // starts and no views are touched.
                        if (isFinishing()) {
                            return;
                        }

                        // The code counts as sent only when the transport succeeded and the server
                        // returned code 0.
                        if (success && code == 0) {
                            countdown = 60;
                            smsText.setText(countdown + "s");
                            createCountdownTask();
                            handler.removeCallbacks(countdownTask);
                            // The label already shows "60s", so the first tick, one second later,
                            // changes it to "59s".
                            handler.postDelayed(countdownTask, 1000);
                        } else {
                            smsText.setEnabled(true);
                            smsText.setText("重新发送");
                            // On failure the callback may carry either a JsonInfo or a plain
                            // string, so the message is taken from whichever type arrived.
                            String msg = (result instanceof JsonInfo) ? ((JsonInfo) result).getMsg() : (String) result;
                            ToastUtil.showToast(msg);
                        }
                    }
                });
    }

    private void bindClicks() {
        //注销按钮
        okButton.setOnClickListener(clickListener);
        //返回
        backView.setOnClickListener(clickListener);

        smsText.setOnClickListener(clickListener);

    }

    private void initViews() {
        setContentView(R.layout.setting_activity_logoff);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("注销账号");
        okButton = findViewById(R.id.btn_ok);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        smsEdit = (EditText) findViewById(R.id.et_sms);
        smsText = (TextView) findViewById(R.id.tv_sms);
    }

    //加载用户信息
    private void loadUser() {
        User user = UserStoreManager.getCurrentUser();
        if (null != user) {
            String phone = CommonUtils.maskPhoneNumber(user.userAccount);
            phoneText.setText(phone);
        }
    }

    private void logOff(final String code) {
        // The non-cancelable progress dialog blocks further taps until the callback dismisses it.
        AppHelper.showDialog(LogOffActivity.this, R.string.dialog_submiting, false);
        UserApi.logout(code,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int resultCode, Object data) {

                        // Dismissing before the finishing check clears the progress dialog even
                        // when the screen has already closed.
                        AppHelper.dismissDialog();
                        if (isFinishing()) {
                            return;
                        }
                        // When success is false, data is an error string. When success is true and
                        // resultCode is not 0, the server message is read from the JsonInfo.
                        if (success) {
                            JsonInfo result = (JsonInfo) data;
                            if (resultCode == 0) {
                                showLogOffSuccess();
                            } else {
                                ToastUtil.showToast(result.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) data);
                        }
                    }
                });

    }


    /**
     * Each tick lowers countdown and posts itself again. Starting from 60, the label runs 60s, 59s
     * … 0s, and the tick after 0s re-enables the button, about 61 seconds after the code was sent.
     */
    private void createCountdownTask() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                if (countdown > 0) {
                    countdown--;
                    smsText.setText(countdown + "s");
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    // Nothing is reposted once countdown is 0, so the chain of ticks ends here.
                    handler.removeCallbacks(countdownTask);
                    smsText.setEnabled(true);
                    smsText.setText("重新发送");
                }
            }
        };
    }


    /**
     * Reached only when logout succeeds with result code 0. The dialog's single button performs
     * the local sign-out and the navigation.
     */
    private void showLogOffSuccess() {

        DialogUtils.showResTitledMessageNegativeDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_logout_success,
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        //退出登录
                        PrefsHelper.getInstance().putString("user_id", "");

                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        navigateWithBundle(HomeActivity.class, bundle);
                        finish();

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must exist before bindClicks and loadUser use them.
        initViews();
        bindClicks();
        loadUser();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the Runnable cannot update views after the activity is
        // destroyed.
        if (null != countdownTask) {
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Both fields must be non-empty before the confirmation dialog appears. The code is captured
     * now, so the value sent is the one typed at the moment of the tap.
     */
    private void confirmLogOff() {

        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号为空");
            return;
        }
        final String code = smsEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }

        DialogUtils.showMessageDialog(this, "确定要注销该账号？", R.string.dialog_ok,
                R.string.dialog_cancel, false, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        logOff(code);

                    }
                }, null);

    }

}
