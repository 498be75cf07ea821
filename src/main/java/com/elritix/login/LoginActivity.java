/*
 * Logs in with a password or with an SMS code, using one shared phone or account field. onCreate
 * builds the views, switches to password mode, binds every click to one routing listener, clears a
 * preference and clears the JPush alias. Submitting validates the input of the active mode, sends
 * a password only as its MD5 digest, and on a reply carrying both a user id and a token stores the
 * session and the user, opens HomeActivity and finishes. Code requests drive a 60-second countdown
 * on a shared handler. The agreement link fetches its URL once and caches it before opening a web
 * screen. Back must be pressed twice within one second to exit.
 */
package com.elritix.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.ActivityStack;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.login.entity.LoginData;
import com.elritix.util.CommonUtils;
import com.elritix.util.Md5Utils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;

public class LoginActivity extends BaseActivity {

    private View backButton;
    private View userBottomLayout, forgetPwdButton, registerButton;
    private View loginButton;
    private TextView switchModeButton;
    private EditText phoneInput, passwordInput;
    private View smsLayout;
    private EditText smsCodeInput;
    private TextView smsButton;
    private TextView agreementText;
    private String agreementUrl;

    /**
     * These values are passed straight to UserApi.login as the mode.
     */
    private static final int LOGIN_MODE_PASSWORD = 1, // 密码登录
            LOGIN_MODE_SMS = 2; // 验证码登录

    /**
     * initViews switches to password mode before the screen is shown, so this default does not
     * decide the first mode.
     */
    private int loginMode = LOGIN_MODE_SMS;

    private Runnable countdownRunnable;
    private int countdownSeconds;
    Handler handler = new Handler();

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    submitLogin();
                    break;
                case R.id.btn_switch:
                    // Each tap flips to the other mode.
                    switchLoginMode(loginMode == LOGIN_MODE_PASSWORD ? LOGIN_MODE_SMS : LOGIN_MODE_PASSWORD);
                    break;
                case R.id.tv_regist:
                    navigateTo(RegisterActivity.class);
                    break;
                case R.id.tv_forget_pwd:
                    navigateTo(ForgetPwdActivity.class);
                    break;
                // initViews hides the back button, so this case is reached only if it is shown
                // again; it goes through the double-press exit.
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_sms:
                    requestSmsCode();
                    break;
                case R.id.tv_xieyi:
                    openAgreement();
                    break;
            }
        }
    };

    /**
     * Must run before bindListeners. switchLoginMode needs the phone, password, SMS and bottom
     * views found above it, and the agreement text found last is used only by bindListeners.
     */
    private void initViews() {
        setContentView(R.layout.login_activity_login_layout);

        backButton = findViewById(R.id.iv_back);
        backButton.setVisibility(View.GONE);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.login);

        userBottomLayout = findViewById(R.id.layout_user_bottom);// 账号/密码 登录 时底部信息布局

        forgetPwdButton = findViewById(R.id.tv_forget_pwd);
        registerButton = findViewById(R.id.tv_regist);

        loginButton = findViewById(R.id.btn_login);
        switchModeButton = (TextView) findViewById(R.id.btn_switch);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (EditText) findViewById(R.id.et_password);

        smsLayout = findViewById(R.id.layout_sms);
        smsCodeInput = (EditText) findViewById(R.id.et_sms);
        smsButton = (TextView) findViewById(R.id.tv_sms);

        switchLoginMode(LOGIN_MODE_PASSWORD);

        agreementText = (TextView) findViewById(R.id.tv_xieyi);

    }

    /**
     * 切换登录方式：密码登录、短信登录
     */
    private void switchLoginMode(int mode) {
        // SMS mode hides the password field and the bottom links and shows the code row; password
        // mode reverses this. The hint changes because the shared field takes a phone number in
        // one mode and an account in the other.
        loginMode = mode;
        if (loginMode == LOGIN_MODE_SMS) {
            phoneInput.setHint(R.string.login_hint_input_phone);
            passwordInput.setVisibility(View.GONE);
            smsLayout.setVisibility(View.VISIBLE);
            userBottomLayout.setVisibility(View.GONE); // 短信登录时隐藏底部布局
            switchModeButton.setText("切换密码登录");
        } else {
            phoneInput.setHint(R.string.login_hint_input_account);
            passwordInput.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.GONE);
            userBottomLayout.setVisibility(View.VISIBLE);
            switchModeButton.setText("切换验证码登录");
        }
    }

    /**
     * Reads only the active mode's input, so the other value is passed to UserApi.login as null.
     * Unlike requestSmsCode, the account is not checked against the phone format.
     */
    private void submitLogin() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入账号");
            return;
        }

        String password = null;
        String smsCode = null;

        if (loginMode == LOGIN_MODE_PASSWORD) {
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast("请输入登录密码");
                return;
            }
            // The trimmed password is replaced by its MD5 digest before it is sent.
            password = Md5Utils.md5String(password);
        } else {
            smsCode = smsCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast("请输入验证码");
                return;
            }
        }
        AppHelper.showDialog(this, R.string.dialog_logining, false);
        UserApi.login(loginMode, phone, password, smsCode, new ApiCallback() {

            @Override
            public void onResult(boolean success, int status, Object data) {
                // The dialog is dismissed before the finishing check, so it closes even when the
                // screen is going away.
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (success) {
                    JsonInfo response = (JsonInfo) data;
                    if (status == 0) {
                        User user = (User) response.getData();
                        if (user != null) {
                            // Both id and token must be non-empty. The session is saved before the
                            // user record, then HomeActivity opens and this screen finishes, so
                            // back does not return to it.
                            if (!TextUtils.isEmpty(user.sysAppUserId) && !TextUtils.isEmpty(user.token)) {
                                UserStoreManager.saveUserSession(user.sysAppUserId, user.token);
                                UserStoreManager.insertUser(user);
                                LoginActivity.this.navigateTo(HomeActivity.class);
                                LoginActivity.this.finish();
                            } else {
                                ToastUtil.showToast("获取用户信息出错");
                            }
                        } else {
                            ToastUtil.showToast("数据为空");
                        }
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
     * Works like the reset screen's countdown: one decrement per second, and the button re-enables
     * on the tick that finds the count already at zero.
     */
    private void createCountdownRunnable() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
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
     * Starting at zero means the first press always shows the hint, because far more than one
     * second has elapsed since time zero.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: presses at t and t+800 ms exit; presses at t and t+1500 ms only show the hint
        // again and restart the one-second window.
        if (currentTime - lastBackPressTime > 1000) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // Hands the exit to ActivityStack.finishAll instead of finishing only this screen.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        PrefsHelper.getInstance().clearKeepGuide();

        // 清除极光推送别名
        JPushInterface.setAlias(this, 0, "");
        // Sets an empty alias and then deletes it, both with sequence 0, so no earlier alias stays
        // bound to this device once the login screen appears.
        JPushInterface.deleteAlias(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so it does not update views after destroy.
        if (countdownRunnable != null)
            handler.removeCallbacks(countdownRunnable);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        forgetPwdButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        smsButton.setOnClickListener(clickListener);
        switchModeButton.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
    }


    /**
     * Follows the same flow as the reset screen, but passes 2 as the type.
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
        UserApi.getMobilesValidate(phone, 2, new ApiCallback() {
            @Override
            public void onNetworkError() {
                super.onNetworkError();
                smsButton.setEnabled(true);
                smsButton.setText("重新发送");
            }

            @Override
            public void onResult(boolean success, int status, Object data) {
                if (isFinishing()) return;
                if (success && status == 0) {
                    countdownSeconds = 60;
                    smsButton.setText(countdownSeconds + "s");
                    createCountdownRunnable();
                    handler.removeCallbacks(countdownRunnable);
                    handler.postDelayed(countdownRunnable, 1000);
                } else {
                    smsButton.setEnabled(true);
                    smsButton.setText("重新发送");
                    // The failure data is either a JsonInfo with a server message or a String.
                    ToastUtil.showToast(data instanceof JsonInfo ? ((JsonInfo) data).getMsg() : (String) data);
                }
            }
        });

    }


    /**
     * The first tap fetches the URL with type 1 behind a loading dialog and caches it in
     * agreementUrl. Later taps open the web screen directly with the same name and web_url extras.
     */
    public void openAgreement() {
        if (!TextUtils.isEmpty(agreementUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "服务协议|隐私政策");
            bundle.putString("web_url", agreementUrl);
            navigateWithBundle(CommonWebActivity.class, bundle);
        } else {
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            UserApi.getRegistrationAgreement(1, new ApiCallback() {
                @Override
                public void onResult(boolean success, int status, Object data) {
                    AppHelper.dismissDialog();
                    if (isFinishing()) return;
                    if (success) {
                        JsonInfo response = (JsonInfo) data;
                        if (status == 0) {
                            LoginData loginData = (LoginData) response.getData();
                            if (loginData != null) {
                                String url = loginData.agreementUrl;
                                // A null URL leaves the cache empty and opens nothing, so the next
                                // tap fetches again.
                                if (url != null) {
                                    agreementUrl = url;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", "服务协议|隐私政策");
                                    bundle.putString("web_url", agreementUrl);
                                    navigateWithBundle(CommonWebActivity.class, bundle);
                                }
                            }
                        } else {
                            ToastUtil.showToast(response.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) data);
                    }
                }
            });
        }

    }
}
