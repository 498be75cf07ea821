/*
 * Resets a password from a phone number, an SMS code and the new password typed twice. onCreate
 * inflates the views and then wires every click through one listener that routes to submitReset,
 * requestSmsCode or finish. A reactive stream keeps the confirm button enabled only while all four
 * fields hold text. Requesting a code disables the SMS button and, after a good reply, runs a
 * 60-second countdown on the shared handler; onDestroy removes any pending tick. Submission
 * validates each field in turn, sends an MD5 digest of the password, and on success shows a dialog
 * whose button closes the screen.
 */
package com.elritix.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import com.jakewharton.rxbinding2.widget.RxTextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.Md5Utils;
import com.elritix.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;

public class ForgetPwdActivity extends BaseActivity {

    private View backButton;
    private TextView titleView;

    private View confirmButton;
    private EditText phoneInput, smsCodeInput, passwordInput, passwordAgainInput;
    private TextView smsButton;

    /**
     * Rebuilt on each successful code request; while countdownSeconds is above zero it reposts
     * itself every second.
     */
    private Runnable countdownRunnable;
    private int countdownSeconds;
    /**
     * Built with the looper of the thread that creates the activity, so countdown ticks run on
     * that thread and may update views.
     */
    Handler handler = new Handler();

    // 所有输入框都有内容时才允许提交
    private void enableSubmitWhenFilled() {
        // combineLatest emits only after each of the four streams has emitted once, and
        // RxTextView.textChanges emits the current text on subscribe, so the button state is set
        // at once. Example: phone filled and code empty gives false, which disables the button.
        Observable.combineLatest(
                RxTextView.textChanges(phoneInput),
                RxTextView.textChanges(smsCodeInput),
                RxTextView.textChanges(passwordInput),
                RxTextView.textChanges(passwordAgainInput),
                new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull CharSequence phone, @NonNull CharSequence sms, @NonNull CharSequence pwd, @NonNull CharSequence pwdAgain) {
                        return phone.length() > 0 && sms.length() > 0 && pwd.length() > 0 && pwdAgain.length() > 0;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean filled) {
                        confirmButton.setEnabled(filled);
                    }
                });
    }

    /**
     * Must run before bindListeners, which dereferences every view found here.
     */
    private void initViews() {
        setContentView(R.layout.login_activity_forget_pwd);

        backButton = findViewById(R.id.iv_back);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.login_forget_password);

        confirmButton = findViewById(R.id.btn_ok);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        smsCodeInput = (EditText) findViewById(R.id.et_sms);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordAgainInput = (EditText) findViewById(R.id.et_password_again);

        smsButton = (TextView) findViewById(R.id.tv_sms);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        smsButton.setOnClickListener(clickListener);
        enableSubmitWhenFilled();
    }

    /**
     * Checks that the phone is present and then that it is well formed; the button then shows an
     * in-progress label and stays disabled until the callback either starts the countdown or
     * restores the resend label.
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }

        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }
        smsButton.setEnabled(false);
        smsButton.setText("获取中...");
        // Passes 1 as the second argument; the login screen passes 2 for its own code requests.
        UserApi.getMobilesValidate(phone, 1, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object data) {
                // Skips all UI work when the screen is already finishing.
                if (isFinishing()) return;
                if (success && status == 0) {
                    countdownSeconds = 60;
                    smsButton.setText(countdownSeconds + "s");
                    // The runnable is created before removeCallbacks and postDelayed so both act
                    // on the current instance. Trace: 60s shows now, 59s one second later, 0s at
                    // sixty seconds, and the tick after that re-enables the button.
                    createCountdownRunnable();
                    handler.removeCallbacks(countdownRunnable);
                    handler.postDelayed(countdownRunnable, 1000);
                } else {
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                    // The failure data is either a JsonInfo carrying the server message or a
                    // String.
                    ToastUtil.showToast(data instanceof JsonInfo ? ((JsonInfo) data).getMsg() : (String) data);
                }
            }
        });
    }

    private void createCountdownRunnable() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts through the field rather than through this, so it posts whatever
                // countdownRunnable holds at that moment.
                if (countdownSeconds > 0) {
                    countdownSeconds -= 1;
                    smsButton.setText(countdownSeconds + "s");
                    handler.postDelayed(countdownRunnable, 1000);
                } else {
                    handler.removeCallbacks(countdownRunnable);
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                }
            }
        };
    }

    /**
     * Validates in order and stops at the first failure with a toast: phone present and well
     * formed, code present, password present and 6 to 18 characters after trimming, confirmation
     * present and equal to the password.
     */
    private void submitReset() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtil.showToast("手机号码格式有误");
            return;
        }

        String smsCode = smsCodeInput.getText().toString().trim();

        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }

        String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        // Example: the five-character "abc12" is rejected, while "abc123" passes.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtil.showToast("请将密码限制在6-18位");
            return;
        }

        String passwordAgain = passwordAgainInput.getText().toString().trim();

        if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtil.showToast("请输入确认密码");
            return;
        }
        if (!password.equals(passwordAgain)) {
            ToastUtil.showToast("两次密码不一致");
            return;
        }
        // Only the MD5 digest of the trimmed password is sent; the progress dialog shown next is
        // dismissed in the callback.
        String pwdMd5 = Md5Utils.md5String(password);
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        // Sends phone, digest, code and type 1 through UserApi.register.
        UserApi.register(phone, pwdMd5, smsCode, 1, new ApiCallback() {

            @Override
            public void onResult(boolean success, int status, Object data) {
                // When the screen is finishing this returns before dismissing the dialog.
                if (isFinishing()) return;
                AppHelper.dismissDialog();
                if (success) {
                    // A successful call carries a JsonInfo, and a nonzero status shows its
                    // message; a failed call carries a String message instead.
                    JsonInfo response = (JsonInfo) data;
                    if (status == 0) {
                        showResetSuccessDialog();
                    } else {
                        ToastUtil.showToast(response.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * The dialog's only button finishes this screen.
     */
    private void showResetSuccessDialog() {
        DialogUtils.showResTitledMessageNegativeDialog(ForgetPwdActivity.this, R.string.dialog_hint_xgcg, R.string.dialog_msg_alter_success,
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * Routes clicks by view id; ids without a case are ignored.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    submitReset();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_sms:
                    requestSmsCode();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable does not touch views after destroy.
        if (countdownRunnable != null)
            handler.removeCallbacks(countdownRunnable);
    }
}
