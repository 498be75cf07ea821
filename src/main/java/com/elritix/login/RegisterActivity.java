/*
 * Drives a sign-up screen: it checks a phone number, SMS code and twice-entered password, asks the
 * server to register, and on success stores the returned session and user and opens the home
 * screen. Text-change streams on the four inputs keep formValid current, and the register button
 * is enabled only while formValid is true and the agree view is selected. Requesting an SMS code
 * disables its button and starts a one-second countdown on the shared handler, which onDestroy
 * cancels. The agreement URL is fetched on first need and cached in agreementUrl.
 */
package com.elritix.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.util.CommonUtils;
import com.elritix.util.Md5Utils;
import com.elritix.util.ToastUtil;
import com.elritix.home.HomeActivity;
import com.elritix.login.entity.LoginData;
import com.elritix.widget.TextViewPlus;
import app.listeners.ViewClickListener;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;

public class RegisterActivity extends BaseActivity {

    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; it schedules every countdown tick.
     */
    Handler handler = new Handler();
    private View backButton;
    private EditText phoneInput;
    private EditText smsInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextViewPlus agreeView;
    private Button registerButton;
    private TextView smsButton;
    private TextView termsView;

    /**
     * One listener serves all clickable views and routes by view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_sms:
                    requestSmsCode();
                    break;
                case R.id.tv_agree:
                    boolean selected = agreeView.isSelected();
                    agreeView.setSelected(!selected);
                    // Applies the same rule as observeInputs, so ticking the box after filling the
                    // form enables the button without waiting for another text change.
                    registerButton.setEnabled(formValid && agreeView.isSelected());
                    break;
                case R.id.btn_regist:
                    submitRegister();
                    break;
                case R.id.tv_terms_of_service:
                    openAgreement();
                    break;
            }
        }
    };
    /**
     * Last value emitted by the combined text streams; false until the first emission.
     */
    private boolean formValid;
    /**
     * Seconds left on the SMS button; set to 60 after each successful code request.
     */
    private int countdownSeconds;
    /**
     * Current countdown task, rebuilt per successful request; it stays null until then, which
     * onDestroy checks.
     */
    private Runnable runnable;
    /**
     * Cached agreement page URL; empty until the first successful fetch.
     */
    private String agreementUrl;

    /**
     * Must run before bindClickListeners, which uses the views stored here.
     */
    private void initViews() {
        setContentView(R.layout.login_activity_regist_layout);
        backButton = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.login_register);
        phoneInput = findViewById(R.id.et_phone);
        smsInput = findViewById(R.id.et_sms);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_password_again);
        EditText refereeInput = findViewById(R.id.et_yaoqing_code);
        agreeView = findViewById(R.id.tv_agree);
        registerButton = findViewById(R.id.btn_regist);
        smsButton = findViewById(R.id.tv_sms);
        termsView = findViewById(R.id.tv_terms_of_service);
    }

    /**
     * 点击注册
     */
    private void submitRegister() {
        // Each check below shows a toast and returns before any network call, so only fully valid
        // input reaches the server.
        String mobiles = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobiles)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!CommonUtils.isMobileNumber(mobiles)) {
            ToastUtil.showToast("手机号码格式有误");
            return;
        }

        String code = smsInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }

        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        int pwdLength = password.length();
        // Measured after trimming: 5 characters are rejected, 6 and 18 pass, 19 is rejected.
        if (pwdLength < 6 || pwdLength > 18) {
            ToastUtil.showToast("请将密码限制在6-18位");
            return;
        }

        String againPassword = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(againPassword)) {
            ToastUtil.showToast("请输入确认密码");
            return;
        }

        if (!password.equals(againPassword)) {
            ToastUtil.showToast("两次密码不一致");
            return;
        }
        // Only the MD5 hash of the password is sent in the request.
        String mdPassword = Md5Utils.md5String(password);
        // The callback dismisses this dialog once a result arrives.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);

        UserApi.register(mobiles, mdPassword, code, 0, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // Skips all UI work once the activity is finishing.
                if (isFinishing()) return;
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo json = (JsonInfo) data;
                    // Only result code 0 counts as a successful registration; any other code shows
                    // the server message.
                    if (code == 0) {
                        User user = (User) json.getData();
                        if (user != null) {
                            // Both the user id and the token must be present before a session is
                            // saved.
                            if (!TextUtils.isEmpty(user.sysAppUserId) && !TextUtils.isEmpty(user.token)) {
                                // save the session and open the home page
                                UserStoreManager.saveUserSession(user.sysAppUserId, user.token);
                                UserStoreManager.insertUser(user);

                                navigateTo(HomeActivity.class);
                                RegisterActivity.this.finish();
                            } else {
                                ToastUtil.showToast("获取用户信息出错");
                            }
                        } else {
                            ToastUtil.showToast("数据为空");
                        }
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    // On failure the data is cast to a String and shown as the message.
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Each run lowers the count by one, shows it and reposts itself a second later; from 60 the
     * button shows 59s after one second and 0s after sixty, and the next run re-enables it with
     * the resend text.
     */
    private void createCountdownTask() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    smsButton.setText(countdownSeconds + "s");
                    handler.postDelayed(runnable, 1000);
                } else {
                    handler.removeCallbacks(runnable);
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                }
            }
        };
    }

    /**
     * Enables the register button once all fields are filled and the terms are accepted
     */
    private void observeInputs() {
        // combineLatest emits only after every one of the four streams has emitted; RxBinding text
        // changes emit the current text on subscription, so formValid is computed at once.
        Observable.combineLatest(
                RxTextView.textChanges(phoneInput),
                RxTextView.textChanges(smsInput),
                RxTextView.textChanges(passwordInput),
                RxTextView.textChanges(confirmPasswordInput),
                new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull CharSequence mobile, @NonNull CharSequence code, @NonNull CharSequence password, @NonNull CharSequence confirm) {
                        // Toggles the selected state of the SMS input to reflect whether it holds
                        // any text.
                        smsInput.setSelected(code.length() > 0);
                        // Checks only that each field is non-empty; format, length and match
                        // checks happen in submitRegister.
                        return mobile.length() > 0 && code.length() > 0 && password.length() > 0 && confirm.length() > 0;
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean b) {
                formValid = b;
                registerButton.setEnabled(formValid && agreeView.isSelected());
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        // Applies the same empty and format checks as submitRegister before asking for a code.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        boolean is_mobile = CommonUtils.isMobileNumber(phone);
        if (!is_mobile) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }

        // Disabled while the request is pending so repeated taps cannot send further requests.
        smsButton.setEnabled(false);
        smsButton.setText("获取中...");

        UserApi.getMobilesValidate(phone, 0, new ApiCallback() {
            @Override
            public void onNetworkError() {
                super.onNetworkError();
                // A network error returns the button to a tappable resend state.
                smsButton.setEnabled(true);
                smsButton.setText("重新发送");
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                if (isFinishing()) return;
                if (success && code == 0) {
                    // The first text appears immediately and the first tick follows one second
                    // later.
                    countdownSeconds = 60;
                    smsButton.setText(countdownSeconds + "s");
                    createCountdownTask();
                    // Removing before posting leaves exactly one pending tick for the new task.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                } else {
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                    // Failure data may be a JsonInfo carrying a server message or a plain String,
                    // so both are handled.
                    String msg = data instanceof JsonInfo ? ((JsonInfo) data).getMsg() : (String) data;
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    /**
     * Also starts input observation, so the button state tracks the fields from creation.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        agreeView.setOnClickListener(clickListener);
        smsButton.setOnClickListener(clickListener);
        termsView.setOnClickListener(clickListener);
        observeInputs();
    }

    /**
     * 进入协议界面
     */
    public void openAgreement() {
        // A cached URL opens the web page directly without a request.
        if (!TextUtils.isEmpty(agreementUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "服务条款|平台协议");
            bundle.putString("web_url", agreementUrl);
            navigateWithBundle(CommonWebActivity.class, bundle);
        } else {
            // Otherwise the URL is fetched under a loading dialog and opened once it arrives.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            UserApi.getRegistrationAgreement(2, new ApiCallback() {
                @Override
                public void onResult(boolean success, int code, Object data) {
                    AppHelper.dismissDialog();
                    if (isFinishing()) return;
                    if (success) {
                        JsonInfo json = (JsonInfo) data;
                        if (code == 0) {
                            LoginData data2 = (LoginData) json.getData();
                            if (data2 != null) {
                                String url = data2.agreementUrl;
                                if (url != null) {
                                    // Stored so later taps take the cached path.
                                    agreementUrl = url;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", "服务条款|平台协议");
                                    bundle.putString("web_url", agreementUrl);
                                    navigateWithBundle(CommonWebActivity.class, bundle);
                                }
                            }
                        } else {
                            ToastUtil.showToast(json.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) data);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up before initViews inflates the layout and binds the views.
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so the countdown stops touching the views after destruction.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
