/*
 * Android screen for viewing, binding and changing a bank account, saved and loaded through
 * TixianApi with type code 3. onCreate reads the "isBindBank" extra into bindMode, and the first
 * onResume calls refreshView. With bindMode 0 it shows an empty editable form; with any other
 * value it calls loadAccount and shows the result read-only through showBoundAccount. Tapping the
 * right view sets stage to 1, and refreshView then refills the form from accountBean for editing.
 * Confirm validates the three fields, sends them, and on success returns to the read-only view;
 * back either leaves edit stage or finishes.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.ToastUtil;
import com.elritix.tixian.entity.AcountBean;
import com.elritix.widget.TextViewPlus;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

/*
 银行卡信息
 */
public class BindingBankActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private EditText receiverEdit;
    private EditText accountEdit;
    private EditText bankEdit;
    private TextViewPlus rightView;
    private Button confirmButton;
    /**
     * Overlay shown from onCreate. Its retry calls loadAccount again. It is dismissed on a
     * successful load, by refreshView when bindMode is 0, and in onDestroy.
     */
    private LoadingView statusManager;

    /**
     * Set only in onCreate, so only the first onResume runs refreshView; coming back from another
     * screen keeps the current state and does not reload.
     */
    private boolean resumeRefresh;
    /**
     * Becomes true only when a bind succeeds while no account was loaded; onBackPressed then
     * returns RESULT_OK.
     */
    private boolean accountCreated;

    /**
     * Taken from the "isBindBank" extra, default 0; 0 selects the blank bind form, any other value
     * loads the stored account; set to 1 after a successful bind.
     */
    private int bindMode;
    /**
     * 1 while an existing account is being edited; set by the right view, reset to 0 by back or by
     * a successful submit.
     */
    private int stage;  //0表示为绑定状态
    /**
     * payee, accountNumber and bankName hold the last trimmed inputs from submitBinding; its
     * callback copies them into accountBean.
     */
    private String payee;
    private String accountNumber;
    private String bankName;
    /**
     * Account from loadAccount, or one built locally after a first bind; while null, edit stage
     * cannot be entered.
     */
    private AcountBean accountBean;


    private ViewClickListener clickListener=new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    submitBinding();
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // Edit stage needs account data to prefill, so the tap is ignored until a load
                    // or bind has filled accountBean.
                    if (accountBean == null) {
                        return;
                    }
                    stage = 1;
                    refreshView();

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if ( intent != null){
            Bundle bundle=intent.getExtras();
            if ( bundle != null){
                // Without extras bindMode stays 0 and the blank bind form is shown.
                bindMode=bundle.getInt("isBindBank",0);
            }
        }
        initViews();
        bindListeners();

        statusManager=new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadAccount();
            }
        });
        // Shown before the first refresh; it is hidden either at once by refreshView (bindMode 0)
        // or by loadAccount's callback.
        statusManager.show();

        // The first refreshView is left to onResume rather than run here.
        resumeRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            resumeRefresh = false;
            refreshView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusManager != null) {
            statusManager.dismiss();
        }
    }

    /**
     * 加载银行账户信息
     */
    private void loadAccount() {
        // Uses the same type argument 3 that submitBinding passes to bindWithdrawalAccount.
        TixianApi.withdrawalAccountInfo(3, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // The dialog is dismissed before the finishing check, so it closes even when the
                // result is then ignored.
                AppHelper.dismissDialog();
                // Results that arrive after the activity started finishing are dropped without
                // touching views.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jobj = (JsonInfo) result;
                    // Code 0 with null data is still shown as an error, but without a toast.
                    if (code == 0){
                        accountBean = (AcountBean) jobj.getData();
                        if (accountBean != null) {
                            statusManager.dismiss();
                            showBoundAccount(accountBean);
                        } else {
                            statusManager.showError();
                        }
                    } else{
                        statusManager.showError();
                        ToastUtil.showToast(jobj.getMessage());
                    }
                } else {
                    statusManager.showError();
                    // On a failed call the result is the message string itself, not a JsonInfo.
                    ToastUtil.showToast((String) result);

                }
            }
        });
    }

    private void  refreshView(){
        if ( bindMode == 0){ //未绑定银行卡
            // The unbound form needs no server data, so the loading overlay goes away at once.
            statusManager.dismiss();
            backButton.setImageResource(R.drawable.ic_back);
            titleView.setText("绑定银行卡");
            rightView.setVisibility(View.GONE);
            confirmButton.setText("确定绑定");
            confirmButton.setVisibility(View.VISIBLE);

            // Fields are cleared and enabled, so a new bind always starts from blank input.
            receiverEdit.setText("");
            accountEdit.setText("");
            bankEdit.setText("");
            receiverEdit.setEnabled(true);
            accountEdit.setEnabled(true);
            bankEdit.setEnabled(true);

        }else {
            // Outside edit stage the account is fetched again instead of reusing accountBean, so
            // the display follows the server.
            if ( stage == 0){
                loadAccount();
            } else {
                // Without loaded data there is nothing to prefill, and the view stays as it was.
                if (accountBean == null) {
                    return;
                }

                backButton.setImageResource(R.drawable.ic_close_black);
                titleView.setText("更改银行卡");
                confirmButton.setText("保存");
                confirmButton.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);

                // Empty values become "" here, not the "无" placeholder used by showBoundAccount,
                // so the placeholder is never submitted as input.
                receiverEdit.setText(TextUtils.isEmpty(accountBean.payee) ? "" : accountBean.payee);
                accountEdit.setText(TextUtils.isEmpty(accountBean.account) ? "" : accountBean.account);
                bankEdit.setText(TextUtils.isEmpty(accountBean.bank) ? "" : accountBean.bank);

                receiverEdit.setEnabled(true);
                accountEdit.setEnabled(true);
                bankEdit.setEnabled(true);

                // Focuses the payee field and raises the keyboard for editing.
                KeyboardUtil.showSoftInput(receiverEdit,this);
            }
        }
    }

    /**
     * 显示银行卡信息
     */
    private void showBoundAccount(AcountBean bean) {
        backButton.setImageResource(R.drawable.ic_back);
        titleView.setText("银行卡");
        rightView.setText("更改");

        // Read-only mode hides confirm and offers the "更改" right view as the only way to edit.
        confirmButton.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        // "无" fills empty values for display only; the fields are disabled, and editing refills
        // them from the bean.
        receiverEdit.setText(TextUtils.isEmpty(bean.payee) ? "无" : bean.payee);
        accountEdit.setText(TextUtils.isEmpty(bean.account) ? "无" : bean.account);
        bankEdit.setText(TextUtils.isEmpty(bean.bank) ? "无" : bean.bank);
        receiverEdit.setEnabled(false);
        accountEdit.setEnabled(false);
        bankEdit.setEnabled(false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.tixian_activity_binding_bank);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextViewPlus) findViewById(R.id.tv_right);
        receiverEdit = (EditText) findViewById(R.id.et_receiver);
        accountEdit = (EditText) findViewById(R.id.et_account);
        bankEdit = (EditText) findViewById(R.id.et_bank);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 判断页面情况提交绑定银行/更换银行
     */
    private void submitBinding() {
        // Fields are trimmed and checked in order; the first empty one shows its toast and
        // returns, so no request is sent.
        payee = receiverEdit.getText().toString().trim();
        if (TextUtils.isEmpty(payee)) {
            ToastUtil.showToast("请输入收款人");
            return;
        }

        accountNumber = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountNumber)) {
            ToastUtil.showToast("请输入银行卡号");
            return;
        }

        bankName = bankEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.showToast("请输入开户银行");
            return;
        }

        // Blocking progress dialog, closed in the callback below.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        // An empty string goes in the fourth argument position, and bankName goes last.
        TixianApi.bindWithdrawalAccount(3, payee,
                accountNumber, "", bankName, new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object result) {
                        // When the activity is already finishing, the callback returns before the
                        // dialog is dismissed.
                        if (isFinishing()) {
                            return;
                        }
                        AppHelper.dismissDialog();
                        if (success) {
                            JsonInfo job = (JsonInfo) result;
                            if (code == 0) {
                                // Switches to bound display state: bindMode 1 with stage 0, so a
                                // later refresh reloads and back finishes.
                                bindMode=1;
                                stage=0;
                                // A first bind has no loaded bean, so one is created and flagged
                                // for RESULT_OK on exit.
                                if (accountBean == null) {
                                    accountBean = new AcountBean();
                                    accountCreated = true;
                                }
                                // The view shows the entered values; the response data is not
                                // read.
                                accountBean.payee = payee;
                                accountBean.account = accountNumber;
                                accountBean.bank=bankName;
                                showBoundAccount(accountBean);
                            }else {
                                ToastUtil.showToast(job.getMessage());
                            }
                        } else {
                            ToastUtil.showToast((String) result);
                        }
                    }
                });
    }



    @Override
    public void onBackPressed() {
        // Back in edit stage discards the edits and redisplays the bean without a reload.
        if (stage == 1) {
            stage = 0;
            if (accountBean!=null)
                 showBoundAccount(accountBean);
        } else {
            // RESULT_OK is set only after a first bind made here; otherwise the activity finishes
            // with its default result.
            if (accountCreated) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
