/*
 * Changes the account's phone number in three network steps. sendOldSmsCode requests a code for
 * the current number. sendNewSmsCode sends the new number together with the code typed for the old
 * one. submitChange then posts the new number and its code through UserApi.updateAccount. Each SMS
 * button has its own seconds counter and Runnable, both driven by the one shared Handler, and
 * onDestroy removes whichever tasks exist. An Rx combineLatest over the three inputs keeps submit
 * enabled only while all are non-empty. A successful change shows a dialog that clears the stored
 * user_id and opens HomeActivity.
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
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.home.HomeActivity;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

public class ChangePhoneActivity extends BaseActivity {

    /**
     * Seconds left on the old-number button: set to 60 when a send succeeds, then lowered by one
     * on each tick.
     */
    private int oldSmsSeconds;
    /**
     * Replaced by a fresh Runnable on every successful send; onDestroy uses the latest instance to
     * cancel pending ticks.
     */
    private Runnable oldCountdownTask;
    private int newSmsSeconds;
    private Runnable newCountdownTask;
    private View backView;
    private View submitView;
    private TextView phoneView;
    private EditText oldSmsInput;
    private TextView oldSmsButton;
    private EditText newPhoneInput;
    private EditText newSmsInput;
    private TextView newSmsButton;
    /**
     * Created when the activity is constructed, so its ticks run on that thread's looper, the one
     * allowed to update the buttons.
     */
    Handler handler = new Handler();

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_old_sms:
                    sendOldSmsCode();
                    break;
                case R.id.btn_ok:
                    submitChange();
                    break;
                case R.id.tv_new_sms:
                    sendNewSmsCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs the old-number code first, because the new-number request carries it. Checks run in
     * order: old code, new number present, new number format. The first that fails shows its toast
     * and stops.
     */
    private void sendNewSmsCode() {
        String smsCode = oldSmsInput.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast("请输入原手机的验证码");
            return;
        }
        String newPhone = newPhoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.showToast("请输入新的手机号码");
            return;
        }
        if (!CommonUtils.isMobileNumber(newPhone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }
        // Disabled before the request so repeated taps cannot fire duplicate sends while one is
        // pending; only a failure re-enables it here.
        newSmsButton.setEnabled(false);
        newSmsButton.setText("获取中...");
        UserApi.loginByMobilesValidate(newPhone, smsCode, 2, new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (succeeded && resultCode == 0) {
                    // Countdown trace: the button shows 60s now, 59s after one second, and so on
                    // down to 0s. The tick after 0s restores the resend label and re-enables it,
                    // about 61 seconds in all.
                    newSmsSeconds = 60;
                    newSmsButton.setText(newSmsSeconds + "s");
                    createNewCountdown();
                    handler.removeCallbacks(newCountdownTask);
                    handler.postDelayed(newCountdownTask, 1000);
                } else {
                    newSmsButton.setEnabled(true);
                    newSmsButton.setText("重新发送");
                    // A rejected request gives a JsonInfo carrying the server message; a failed
                    // one gives the message as a String.
                    ToastUtil.showToast(result instanceof JsonInfo ? ((JsonInfo) result).getMsg() :
                            (String) result);
                }
            }
        });
    }

    private void sendOldSmsCode() {
        // phoneView holds the masked number from loadUserPhone, so this only checks that a current
        // user was loaded; the request below sends empty phone and code values.
        if (TextUtils.isEmpty(phoneView.getText().toString().trim())) {
            ToastUtil.showToast("手机号为空");
            return;
        }
        oldSmsButton.setEnabled(false);
        oldSmsButton.setText("获取中...");
        // The type argument, 4 here and 2 for the new number, is the only thing telling the two
        // code requests apart.
        UserApi.loginByMobilesValidate("", "", 4, new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (succeeded && resultCode == 0) {
                    oldSmsSeconds = 60;
                    oldSmsButton.setText(oldSmsSeconds + "s");
                    createOldCountdown();
                    handler.removeCallbacks(oldCountdownTask);
                    handler.postDelayed(oldCountdownTask, 1000);
                } else {
                    oldSmsButton.setEnabled(true);
                    oldSmsButton.setText("重新发送");
                    ToastUtil.showToast(result instanceof JsonInfo ? ((JsonInfo) result).getMsg() :
                            (String) result);
                }
            }
        });
    }

    private void bindClicks() {
        backView.setOnClickListener(clickListener);
        oldSmsButton.setOnClickListener(clickListener);
        newSmsButton.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        // Called after the clicks are wired because the validator needs the input fields found by
        // initViews.
        bindInputValidation();
    }

    private void initViews() {
        setContentView(R.layout.setting_activity_change_phone);
        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("修改手机号");
        phoneView = (TextView) findViewById(R.id.tv_phone);
        oldSmsInput = (EditText) findViewById(R.id.et_old_sms);
        oldSmsButton = (TextView) findViewById(R.id.tv_old_sms);
        newPhoneInput = (EditText) findViewById(R.id.et_new_phone);
        newSmsInput = (EditText) findViewById(R.id.et_new_sms);
        newSmsButton = (TextView) findViewById(R.id.tv_new_sms);
        submitView = findViewById(R.id.btn_ok);
    }

    private void loadUserPhone() {
        User user = UserStoreManager.getCurrentUser();
        if (user != null) {
            // Shows a masked form of the account, never the raw number; nothing else in this
            // activity reads the field's text back as a number.
            phoneView.setText(CommonUtils.maskPhoneNumber(user.userAccount));
        }
    }

    private void createNewCountdown() {
        newCountdownTask = new Runnable() {
            @Override
            public void run() {
                // Each tick reposts itself while seconds remain; the else branch does not repost,
                // which ends the chain.
                if (newSmsSeconds > 0) {
                    --newSmsSeconds;
                    newSmsButton.setText(newSmsSeconds + "s");
                    handler.postDelayed(newCountdownTask, 1000);
                } else {
                    handler.removeCallbacks(newCountdownTask);
                    newSmsButton.setEnabled(true);
                    newSmsButton.setText("重新发送");
                }
            }
        };
    }

    private void createOldCountdown() {
        oldCountdownTask = new Runnable() {
            @Override
            public void run() {
                if (oldSmsSeconds > 0) {
                    --oldSmsSeconds;
                    oldSmsButton.setText(oldSmsSeconds + "s");
                    handler.postDelayed(oldCountdownTask, 1000);
                } else {
                    handler.removeCallbacks(oldCountdownTask);
                    oldSmsButton.setEnabled(true);
                    oldSmsButton.setText("重新发送");
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tasks exist only after a successful send, so a screen closed before any send has
        // nothing to remove.
        if (oldCountdownTask != null) {
            handler.removeCallbacks(oldCountdownTask);
        }
        if (newCountdownTask != null) {
            handler.removeCallbacks(newCountdownTask);
        }
    }

    private void showChangeSuccess() {
        DialogUtils.showResTitledMessageNegativeDialog(this, R.string.dialog_hint_xgcg,
                R.string.dialog_msg_alter_account_success, R.string.dialog_btn_known, new
                DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // Clearing the saved user_id before leaving means the next screens no
                        // longer see the old account stored locally.
                        PrefsHelper.getInstance().putString("user_id", "");
                        Bundle data = new Bundle();
                        // HomeActivity receives type 2 in its bundle; this activity then finishes
                        // so Back cannot return to the form.
                        data.putInt("type", 2);
                        navigateWithBundle(HomeActivity.class, data);
                        finish();
                    }
                });
    }

    /**
     * Repeats the field checks on submit, adding the format check that the enable rule lacks. The
     * toasts follow the field order: old code, new number, new code.
     */
    private void submitChange() {
        if (TextUtils.isEmpty(oldSmsInput.getText().toString().trim())) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }
        String newPhone = newPhoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.showToast("请输入新手机号");
            return;
        }
        if (!CommonUtils.isMobileNumber(newPhone)) {
            ToastUtil.showToast("手机号码格式有误");
            return;
        }
        String smsCode = newSmsInput.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast("验证码不能为空");
            return;
        }
        // The progress dialog is dismissed first in the callback, before the finishing check, so
        // it never outlives a closed screen.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        UserApi.updateAccount(newPhone, smsCode, new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (succeeded) {
                    JsonInfo info = (JsonInfo) result;
                    // Only code 0 counts as changed; other codes leave the form as it is and show
                    // the server message.
                    if (resultCode == 0) {
                        showChangeSuccess();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    // Enables the submit button only while all three inputs are filled
    private void bindInputValidation() {
        // RxTextView emits each field's current text when subscribed, so combineLatest produces a
        // value at once and submit starts disabled on an empty form.
        Observable.combineLatest(RxTextView.textChanges(oldSmsInput), RxTextView.textChanges(newPhoneInput), RxTextView.textChanges
                (newSmsInput), new Function3<CharSequence, CharSequence, CharSequence,
                Boolean>() {
            @Override
            public Boolean apply(@NonNull CharSequence smsCode, @NonNull CharSequence
                    newPhone, @NonNull CharSequence newSmsCode) {
                // Marks each code field selected while it has text, for its styling; the
                // new-number field is not marked.
                oldSmsInput.setSelected(smsCode.length() > 0);
                newSmsInput.setSelected(newSmsCode.length() > 0);
                return smsCode.length() > 0 && newPhone.length() > 0 && newSmsCode.length() > 0;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean enabled) {
                submitView.setEnabled(enabled);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: bindClicks and loadUserPhone both use the views it looks up.
        initViews();
        bindClicks();
        loadUserPhone();
    }
}
