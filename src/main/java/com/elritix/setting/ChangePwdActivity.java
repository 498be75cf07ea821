/*
 * Changes the password after a check by SMS code. sendSmsCode asks for a code for the current
 * account and runs a 60-second countdown on the resend button through a shared Handler.
 * submitPasswordChange validates the code and both password fields, hashes the password with MD5
 * and posts it with the code through UserApi.updatePassword. On success a dialog clears the stored
 * user_id and opens HomeActivity. An Rx combineLatest enables submit only while all three inputs
 * hold text, and onDestroy removes any pending countdown tick.
 */
package com.elritix.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.util.CommonUtils;
import com.elritix.util.Md5Utils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.home.HomeActivity;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

public class ChangePwdActivity extends BaseActivity {
    private View backView;
    private View submitView;
    /**
     * Set to 60 after a successful send and lowered once per second by countdownTask; 0 ends the
     * countdown.
     */
    private int smsSeconds;
    /**
     * Recreated on each successful send; onDestroy removes this latest instance.
     */
    private Runnable countdownTask;
    private TextView phoneView;
    private EditText smsInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private TextView smsButton;
    Handler handler = new Handler();

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    submitPasswordChange();
                    break;
                case R.id.tv_sms:
                    sendSmsCode();
                    break;
                default:
                    break;
            }
        }
    };

    // Enables the submit button only while all three inputs are filled
    private void bindInputValidation() {
        // RxTextView emits the current text on subscribe, so the first combined value arrives at
        // once and submit starts disabled while fields are empty.
        Observable.combineLatest(RxTextView.textChanges(smsInput), RxTextView.textChanges(passwordInput), RxTextView.textChanges
                (passwordAgainInput), new Function3<CharSequence, CharSequence, CharSequence,
                Boolean>() {
            @Override
            public Boolean apply(@NonNull CharSequence smsCode, @NonNull CharSequence password,
                    @NonNull CharSequence passwordAgain) {
                // Only the SMS field gets its selected state toggled; the password fields are not
                // marked.
                smsInput.setSelected(smsCode.length() > 0);
                return smsCode.length() > 0 && password.length() > 0 && passwordAgain.length
                        () > 0;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean enabled) {
                submitView.setEnabled(enabled);
            }
        });
    }

    private void sendSmsCode() {
        // phoneView shows the masked account loaded in onCreate; empty text means no current user
        // was found, and no request is made.
        if (TextUtils.isEmpty(phoneView.getText().toString().trim())) {
            ToastUtil.showToast("手机号为空");
            return;
        }
        // Disabled before the request to block duplicate sends; re-enabled only on failure or when
        // the countdown ends.
        smsButton.setEnabled(false);
        smsButton.setText("获取中...");
        // Empty phone and code values are sent together with type 3; this code request gets its
        // target from that call, not from the shown number.
        UserApi.loginByMobilesValidate("", "", 3, new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (succeeded && resultCode == 0) {
                    // Trace: the label goes 60s, 59s, … 0s, one step per second, and the tick
                    // after 0s restores the resend text and enables the button.
                    smsSeconds = 60;
                    smsButton.setText(smsSeconds + "s");
                    createCountdown();
                    handler.removeCallbacks(countdownTask);
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                    // The message comes from a JsonInfo when the server rejected the request, and
                    // from a String when the call itself failed.
                    ToastUtil.showToast(result instanceof JsonInfo ? ((JsonInfo) result).getMsg() :
                            (String) result);
                }
            }
        });
    }

    private void bindClicks() {
        submitView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        smsButton.setOnClickListener(clickListener);
        bindInputValidation();
    }

    private void initViews() {
        setContentView(R.layout.setting_activity_change_pwd);
        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("修改密码");
        submitView = findViewById(R.id.btn_ok);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        smsInput = (EditText) findViewById(R.id.et_sms);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordAgainInput = (EditText) findViewById(R.id.et_password_again);
        smsButton = (TextView) findViewById(R.id.tv_sms);
    }

    private void loadUserPhone() {
        User user = UserStoreManager.getCurrentUser();
        if (user != null) {
            phoneView.setText(CommonUtils.maskPhoneNumber(user.userAccount));
        }
    }

    private void createCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // While seconds remain, each run reposts itself one second later; at 0 it stops
                // reposting, which ends the chain.
                if (smsSeconds > 0) {
                    --smsSeconds;
                    smsButton.setText(smsSeconds + "s");
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    handler.removeCallbacks(countdownTask);
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                }
            }
        };
    }

    private void showResetSuccess() {
        DialogUtils.showResTitledMessageNegativeDialog(this, R.string.dialog_hint_xgcg,
                R.string.dialog_msg_alter_success, R.string.dialog_btn_known, new
                DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // The stored user_id is cleared before HomeActivity opens with type 2, and
                        // finish() removes this form from the back stack.
                        PrefsHelper.getInstance().putString("user_id", "");
                        Bundle data = new Bundle();
                        data.putInt("type", 2);
                        navigateWithBundle(HomeActivity.class, data);
                        finish();
                    }
                });
    }

    /**
     * Checks run in a fixed order and stop at the first failure. The values are trimmed first, so
     * the length rule ignores surrounding spaces. For example, "abc12" (5 chars) is rejected and
     * "abc123" passes, since 6 to 18 characters inclusive is allowed.
     */
    private void submitPasswordChange() {
        if (TextUtils.isEmpty(phoneView.getText().toString().trim())) {
            ToastUtil.showToast("手机号为空");
            return;
        }
        String smsCode = smsInput.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        if (password.length() < 6 || password.length() > 18) {
            ToastUtil.showToast("请将密码限制在6-18位");
            return;
        }
        String passwordAgain = passwordAgainInput.getText().toString().trim();
        if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtil.showToast("请输入确认密码");
            return;
        }
        // The comparison uses the plain trimmed text, so it must happen before the password is
        // replaced by its hash.
        if (!password.equals(passwordAgain)) {
            ToastUtil.showToast("两次密码不一致");
            return;
        }
        // Only the MD5 result is passed on to UserApi; the plain password stays in this method.
        password = Md5Utils.md5String(password);
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        UserApi.updatePassword(password, smsCode, new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                // Dismissed before the finishing check so the blocking dialog is never left open
                // on a closed screen.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (succeeded) {
                    JsonInfo info = (JsonInfo) result;
                    // Only code 0 shows the success dialog; any other code leaves the form filled
                    // and shows the server message.
                    if (resultCode == 0) {
                        showResetSuccess();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before bindClicks wires listeners and loadUserPhone fills the phone
        // field.
        initViews();
        bindClicks();
        loadUserPhone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until a code has been sent successfully; removing it stops a tick from touching the
        // button after destruction.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }
}
