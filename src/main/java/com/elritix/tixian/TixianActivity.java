/*
 * Runs the withdrawal screen: it loads the balance, the minimum amount, the rule link and three
 * account-bound flags from the server, checks each typed amount against those values, and submits
 * an application. The text watcher and submitWithdraw read the same fields, mAvailableMoney,
 * mMinWithdrawal and the bind flags, so nothing can pass either check until loadHomeData has
 * filled them. Each valid amount triggers a fee calculation request, and a sequence number drops
 * replies to older amounts. Returning from the account screen refreshes the bind flags. After a
 * successful submission, pressing back returns RESULT_OK.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.tixian.entity.TixianHomeData;
import com.elritix.util.DecimalInputFilter;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

public class TixianActivity extends BaseActivity {

    private View mBackBtn;
    private TextViewPlus mRightTv;

    private TextView mTixianMoneyTv;

    private TextView mInputHintTv;
    private EditText mTixianMoneyEt;

    private TextView mAllTixianBtn;

    private TextView mHintTixianTv;
    private View mQuestionBtn;

    private TextView mAccountTv;

    private EditText mNameEt;
    private EditText mPhoneEt;
    private TextView mManagerTv;
    private View mAddAccountLayout;
    private TextView mWxAccountTv;
    private TextView mZfbAccountTv;
    private TextView mBankAccountTv;

    private Button mSubmitBtn;

    /**
     * Balance from the server, reduced locally after each successful application. While it is 0,
     * before loading or after withdrawing everything, any positive amount is rejected as too
     * large.
     */
    private double mAvailableMoney;
    /**
     * Server minimum amount; 0 until loadHomeData sets it.
     */
    private double mMinWithdrawal;

    /**
     * -1 means not loaded yet. After loading, 0 means unbound and 1 means bound. The account
     * management screen opens only when none of the three is still -1.
     */
    private int bindWx = -1;
    private int bindZfb = -1;
    private int bindBank = -1;

    // 申请提现操作成功
    private boolean mWithdrawalSuccess;

    /**
     * Set in onCreate and cleared on the first onResume, so the page data loads once per instance
     * rather than on every return from a child screen.
     */
    private boolean mNeedToRefresh;

    // Bumped on every amount change; only the latest calculation reply may update the hint.
    private int mHintRequestSeq;

    // View监听器
    private ViewClickListener mClickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // 提现记录
                case R.id.tv_right:
                    navigateTo(TixianRecordListActivity.class);
                    break;
                // 全部金额
                case R.id.tv_all_amount:
                    // 填入全部可提现金额
                    mTixianMoneyEt.setText(NumberFormatUtils.formatPrice(mAvailableMoney));
                    break;
                // 规则说明
                case R.id.iv_question:
                    // The tag is set from ruleExplain in loadHomeData; before that it is null and
                    // the click does nothing.
                    String url = (String) mQuestionBtn.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "规则说明");
                        bundle.putString("web_url", url);
                        navigateWithBundle(CommonWebActivity.class, bundle);
                    }
                    break;
                // 管理我的账号
                case R.id.tv_manager:
                case R.id.layout_add_account:
                    // 跳转到设置收款账户页面
                    if (bindWx != -1 && bindZfb != -1 && bindBank != -1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("isBindWx", bindWx);
                        bundle.putInt("isBindZfb", bindZfb);
                        bundle.putInt("isBindBank", bindBank);
                        // Request code 0 is the one onActivityResult checks for.
                        navigateForResult(AccountManageActivity.class, bundle, 0);
                    } else {
                        ToastUtil.showToast("数据有误");
                    }
                    break;
                // 选择账号1
                case R.id.tv_account_wx:
                    // Returning here skips the break, so clicking an already selected account does
                    // nothing. Each branch clears the other two, which keeps at most one account
                    // selected.
                    if (mWxAccountTv.isSelected()) {
                        return;
                    }
                    mWxAccountTv.setSelected(true);
                    mZfbAccountTv.setSelected(false);
                    mBankAccountTv.setSelected(false);
                    break;
                // 选择账号2
                case R.id.tv_account_zfb:
                    if (mZfbAccountTv.isSelected()) {
                        return;
                    }
                    mZfbAccountTv.setSelected(true);
                    mWxAccountTv.setSelected(false);
                    mBankAccountTv.setSelected(false);
                    break;
                // 选择账号3
                case R.id.tv_account_bank:
                    if (mBankAccountTv.isSelected()) {
                        return;
                    }
                    mBankAccountTv.setSelected(true);
                    mWxAccountTv.setSelected(false);
                    mZfbAccountTv.setSelected(false);
                    break;
                // 申请提现
                case R.id.btn_apply:
                    submitWithdraw();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The flag is set only when the user dismisses the success dialog, so the caller sees
        // RESULT_OK only after at least one accepted application.
        if (mWithdrawalSuccess) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 申请提现
     */
    private void submitWithdraw() {
        // 判断账号信息
        if (bindWx == 0 && bindZfb == 0 && bindBank == 0) {
            ToastUtil.showToast("请先绑定收款账号");
            return;
        }
        // 金额
        final String amountStr = mTixianMoneyEt.getText().toString().trim();
        if (TextUtils.isEmpty(amountStr)) {
            ToastUtil.showToast("请输入需要提现的金额");
            return;
        }
        // Checks run in order: too large, zero, below the minimum. Example: with available 50 and
        // minimum 10, input "5" passes the first two and fails the minimum check.
        final double amount = Double.valueOf(amountStr);
        if (amount > mAvailableMoney) {
            ToastUtil.showToast("输入金额不能大于可提现金额");
            return;
        }
        if (amount == 0) {
            ToastUtil.showToast("提现金额不能为0");
            return;
        }
        if (amount < mMinWithdrawal) {
            ToastUtil.showToast("最低提现金额不能低于" + NumberFormatUtils.formatOneDecimal(mMinWithdrawal) + "元");
            return;
        }
        String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入真实姓名");
            return;
        }
        String phone = mPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入联系电话");
            return;
        }
        // 收款账号
        int accountType = 0;
        if (mWxAccountTv.isSelected()) {
            accountType = 1;
        } else if (mZfbAccountTv.isSelected()) {
            accountType = 2;
        } else {
            accountType = 0;
        }
        if (mBankAccountTv.isSelected()) {
            accountType = 3;
        }

        // 0 also covers a selection that onActivityResult cleared because that account was
        // unbound.
        if (accountType == 0) {
            ToastUtil.showToast("未选择收款账号");
            return;
        }

        // A non-cancelable dialog blocks repeat taps until the callback dismisses it.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        // 提交申请
        TixianApi.applyWithdrawal(amount, name, phone, accountType, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                // Skips UI work when the reply arrives after the screen has started closing.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) data;
                    // Code 0 is the server's success code; any other code shows the server message
                    // instead.
                    if (code == 0) {
                        DialogUtils.showTitledMessageNegativeDialog(TixianActivity.this, "申请成功", "请耐心等待工作人员审核处理，您可以在\"提现记录\"查看处理进度", R.string.dialog_btn_known,
                                new DialogUtils.NegativeCallback() {
                                    @Override
                                    public void onClick() {
                                        // 处理成功操作
                                        mWithdrawalSuccess = true;
                                        // 更新UI
                                        mAvailableMoney -= amount;
                                        mTixianMoneyTv.setText("" + NumberFormatUtils.formatPrice(mAvailableMoney));
                                        if (mAvailableMoney > 0) {
                                            mTixianMoneyEt.setEnabled(true);
                                            mAllTixianBtn.setVisibility(View.VISIBLE);
                                        } else {
                                            mTixianMoneyEt.setEnabled(false);
                                            mAllTixianBtn.setVisibility(View.GONE);
                                        }
                                        // Clearing the field runs the watcher, which disables
                                        // submit and resets the hint to zeros.
                                        mTixianMoneyEt.setText("");

                                    }
                                });
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadHomeData() {
        // The reply fills the amount limits, the rule link and the account rows. Until it arrives,
        // the bind flags stay -1 and both amount limits stay 0.
        TixianApi.cashWithdrawalPage(new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) data;
                    if (code == 0) {
                        TixianHomeData mData = (TixianHomeData) json.getData();
                        if (mData != null) {
                            // 赋值并显示数据，如可提现金额
                            mMinWithdrawal = mData.minWithdrawalAmount;
                            mAvailableMoney = mData.money;
                            mTixianMoneyTv.setText("" + NumberFormatUtils.formatPrice(mAvailableMoney));

                            // Read back when the question icon is clicked.
                            mQuestionBtn.setTag(mData.ruleExplain);

                            if (mAvailableMoney > 0) {
                                mTixianMoneyEt.setEnabled(true);
                                mAllTixianBtn.setVisibility(View.VISIBLE);
                            } else {
                                mTixianMoneyEt.setEnabled(false);
                                mAllTixianBtn.setVisibility(View.GONE);
                            }
                            // 收款账号
                            bindWx = mData.isBindWx;
                            bindZfb = mData.isBindZfb;
                            bindBank = mData.isBindBank;
                            // With nothing bound, only the add-account entry shows. Otherwise each
                            // account with flag 1 is shown; for example wx=1, zfb=0, bank=1 shows
                            // the wx and bank views.
                            if (bindWx == 0 && bindZfb == 0 && bindBank == 0) {
                                mAddAccountLayout.setVisibility(View.VISIBLE);
                                mWxAccountTv.setVisibility(View.GONE);
                                mZfbAccountTv.setVisibility(View.GONE);
                                mBankAccountTv.setVisibility(View.GONE);
                            } else {
                                mAddAccountLayout.setVisibility(View.GONE);
                                mWxAccountTv.setVisibility(bindWx == 1 ? View.VISIBLE : View.GONE);
                                mZfbAccountTv.setVisibility(bindZfb == 1 ? View.VISIBLE : View.GONE);
                                mBankAccountTv.setVisibility(bindBank == 1 ? View.VISIBLE : View.GONE);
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

    /**
     * 初始化监听器
     */
    private void bindListeners() {
        mBackBtn.setOnClickListener(mClickListener);
        mRightTv.setOnClickListener(mClickListener);
        mAllTixianBtn.setOnClickListener(mClickListener);
        mQuestionBtn.setOnClickListener(mClickListener);
        // 金额
        mTixianMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the caret at the end after every change, including programmatic setText
                // calls.
                mTixianMoneyEt.setSelection(mTixianMoneyEt.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 控制输入提示
                mHintRequestSeq++;
                // The placeholder hint is visible only while the field is empty.
                mInputHintTv.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                String str = s.toString().trim();
                CharSequence cur;
                // Only the exact text "0" counts here; inputs such as "0.0" go on to be parsed and
                // range-checked.
                if (TextUtils.isEmpty(str) || "0".equals(str)) {// 输入为空或为0
                    mSubmitBtn.setEnabled(false);
                    cur = Html.fromHtml(getString(R.string.tixian_hint_money, "0", "0"));
                    mHintTixianTv.setText(cur);
                } else {
                    // Example: with available 100 and minimum 10, "150" shows the over-limit text,
                    // "5" shows the minimum text, and "20" enables submit and requests the fee
                    // calculation.
                    double m = Double.parseDouble(str);
                    if (m > mAvailableMoney) {
                        mSubmitBtn.setEnabled(false);
                        cur = "不能超出可提现总额";
                        mHintTixianTv.setText(cur);
                    } else if (m < mMinWithdrawal) {
                        mSubmitBtn.setEnabled(false);
                        // The raw double is concatenated, so a minimum of 10 prints as "10.0".
                        cur = "最低提现金额不能低于" + mMinWithdrawal + "元";
                        mHintTixianTv.setText(cur);
                    } else {
                        mSubmitBtn.setEnabled(true);
                        // Each valid change sends its own calculation request. Only the reply to
                        // the latest change updates the hint.
                        loadHintMoney(m);
                    }
                }
            }
        });
        mManagerTv.setOnClickListener(mClickListener);
        mAddAccountLayout.setOnClickListener(mClickListener);
        mWxAccountTv.setOnClickListener(mClickListener);
        mZfbAccountTv.setOnClickListener(mClickListener);
        mBankAccountTv.setOnClickListener(mClickListener);
        mSubmitBtn.setOnClickListener(mClickListener);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.tixian_activity_layout);
        // 头部
        mBackBtn = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("提现");
        mRightTv = (TextViewPlus) findViewById(R.id.tv_right);
        mRightTv.setText("提现记录");
        mRightTv.setVisibility(View.VISIBLE);
        // 可提现金额
        mTixianMoneyTv = (TextView) findViewById(R.id.tv_tixian_price);
        // 输入提示
        mInputHintTv = (TextView) findViewById(R.id.tv_amount_hint);
        mTixianMoneyEt = (EditText) findViewById(R.id.edit_amount);
        // Replaces any filters declared for this field in the layout.
        mTixianMoneyEt.setFilters(new InputFilter[] { new DecimalInputFilter() });
        // 全部金额
        mAllTixianBtn = (TextView) findViewById(R.id.tv_all_amount);
        // 提示
        mHintTixianTv = (TextView) findViewById(R.id.tv_hint_tixian);
        // The initial zero hint matches what the watcher shows for empty input.
        CharSequence text = Html.fromHtml(getString(R.string.tixian_hint_money, "0", "0"));
        mHintTixianTv.setText(text);
        // 规则说明
        mQuestionBtn = findViewById(R.id.iv_question);
        // 账号
        mAccountTv = (TextView) findViewById(R.id.tv_account);
        // 姓名
        mNameEt = (EditText) findViewById(R.id.et_name);
        // 手机号
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mManagerTv = (TextView) findViewById(R.id.tv_manager);
        // 添加收款账号
        mAddAccountLayout = findViewById(R.id.layout_add_account);
        mWxAccountTv = (TextView) findViewById(R.id.tv_account_wx);
        mZfbAccountTv = (TextView) findViewById(R.id.tv_account_zfb);
        mBankAccountTv = (TextView) findViewById(R.id.tv_account_bank);
        // 申请提现
        mSubmitBtn = (Button) findViewById(R.id.btn_apply);
        // 用户信息
        User user = UserStoreManager.getCurrentUser();
        if (user != null) {
            mAccountTv.setText(user.userAccount);
        }
    }

    /**
     * 计算提示信息
     *
     * @param account 提现金额
     */
    private void loadHintMoney(final double account) {
        // Captures the sequence value for this amount. Example: typing "1" then "12" sends two
        // requests, with seq 1 and then seq 2. If the reply for seq 1 arrives after the second
        // change, it fails the check below and is dropped. Clearing the field also bumps the
        // counter, so a late reply cannot overwrite the zero hint.
        final int seq = mHintRequestSeq;
        TixianApi.calculateTaxPoint(account, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // A reply is dropped when the screen is finishing or when a newer change has
                // happened since the request was sent.
                if (isFinishing() || seq != mHintRequestSeq) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) data;
                    if (code == 0) {
                        TixianHomeData mData = (TixianHomeData) json.getData();
                        if (mData != null) {
                            // 扣除金额
                            String score = NumberFormatUtils.formatPrice(mData.subAmount);
                            // 到账
                            String amount = NumberFormatUtils.formatPrice(mData.actualAmount);

                            CharSequence text = Html.fromHtml(getString(R.string.tixian_hint_money, score, amount));

                            mHintTixianTv.setText(text);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first onResume, which performs the initial load.
        mNeedToRefresh = true;
        // 加载View
        initViews();

        bindListeners();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the account management navigation. Missing extras default to 0,
        // meaning unbound.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            // 设置了渠道账号，需要更新页面
            // 0未绑定 1已绑定
            bindWx = data.getIntExtra("isBindWx", 0);
            bindZfb = data.getIntExtra("isBindZfb", 0);
            bindBank = data.getIntExtra("isBindBank", 0);
            // Same visibility rules as loadHomeData.
            if (bindWx == 0 && bindZfb == 0 && bindBank == 0) {
                mAddAccountLayout.setVisibility(View.VISIBLE);
                mWxAccountTv.setVisibility(View.GONE);
                mZfbAccountTv.setVisibility(View.GONE);
                mBankAccountTv.setVisibility(View.GONE);
            } else {
                mAddAccountLayout.setVisibility(View.GONE);
                mWxAccountTv.setVisibility(bindWx == 1 ? View.VISIBLE : View.GONE);
                mZfbAccountTv.setVisibility(bindZfb == 1 ? View.VISIBLE : View.GONE);
                mBankAccountTv.setVisibility(bindBank == 1 ? View.VISIBLE : View.GONE);
            }
            // Clears the selection on any account that is no longer bound, so submitWithdraw
            // cannot send a hidden account type; it then reports that no account is selected.
            if (bindWx != 1) {
                mWxAccountTv.setSelected(false);
            }
            if (bindZfb != 1) {
                mZfbAccountTv.setSelected(false);
            }
            if (bindBank != 1) {
                mBankAccountTv.setSelected(false);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the load once per instance; later resumes, such as returning from the record list,
        // do not reload.
        if (mNeedToRefresh) {
            mNeedToRefresh = false;
            loadHomeData();
        }
    }
}
