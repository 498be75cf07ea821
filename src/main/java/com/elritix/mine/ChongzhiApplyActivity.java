/*
 * Form screen for a contact name, phone and remark, saved through MineApi.saveLeaveWord. When it
 * is started with an "id" extra, the first onResume loads the stored entry with getLeaveWord and
 * fills the fields; without that extra the form starts empty. Submitting checks the name and
 * phone, shows a submitting dialog, and on success shows a toast and finishes; only in the no-id
 * case does it also set RESULT_OK for the caller. Callbacks dismiss the shared dialog first and
 * ignore results once the activity is finishing.
 */
package com.elritix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.ToastUtil;
import com.elritix.mine.entity.ChongzhiUser;

public class ChongzhiApplyActivity extends BaseActivity {

    private View backButton;

    private Button submitButton;
    private TextView contactNameView;
    private EditText phoneEdit, remarkEdit;

    private boolean needsLoad;
    /**
     * Read from the "id" extra in onCreate and null when absent. It decides whether the form is
     * prefilled and picks the success message and result code, but it is not passed to
     * saveLeaveWord.
     */
    private String applyId;

    /**
     * One listener serves both the back and submit views and dispatches on view id; any other id
     * is ignored.
     */
    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            int id = v.getId();

            if (id == R.id.btn_submit) {
                submitApply();
            } else if (id == R.id.iv_back) {
                finish();
            }
        }
    };

    private void loadApplyInfo() {
        // With no id there is nothing to prefill, so neither a request nor a dialog is started.
        if (TextUtils.isEmpty(applyId)) {
            return;
        }

        AppHelper.showDialog(ChongzhiApplyActivity.this, R.string.dialog_loading, false);
        MineApi.getLeaveWord(applyId, new ApiCallback() {

            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (isSuccess) {
                    JsonInfo ret = (JsonInfo) result;
                    if (errcode == 0) {
                        ChongzhiUser user = (ChongzhiUser) ret.getData();

                        // A null payload leaves the fields as laid out, and no message is shown.
                        if (user != null) {
                            contactNameView.setText(user.contactName);
                            phoneEdit.setText(user.contactPhone);
                            remarkEdit.setText(user.contactExpain);
                        }
                    } else {
                        ToastUtil.showToast(ret.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_chongzhi_apply);

        backButton = findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("填写信息");

        contactNameView = (TextView) findViewById(R.id.et_lianxi);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        remarkEdit = (EditText) findViewById(R.id.et_beizhu);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void submitApply() {

        // Checks run in order: name, empty phone, then phone format; the first failure shows its
        // toast and stops before any request.
        String contactName = contactNameView.getText().toString().trim();

        if (TextUtils.isEmpty(contactName)) {
            ToastUtil.showToast("请输入联系人姓名");
            return;
        }

        String phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }

        // CommonUtils.isMobileNumber decides the format, working on the trimmed text.
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }

        // The remark is optional and may be sent as an empty string after trimming.
        String remark = remarkEdit.getText().toString().trim();

        AppHelper.showDialog(ChongzhiApplyActivity.this, R.string.dialog_submiting, false);
        MineApi.saveLeaveWord(contactName, phone, remark, new ApiCallback() {

            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {

                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (isSuccess) {
                    JsonInfo ret = (JsonInfo) result;
                    if (errcode == 0) {
                        // Same empty-id test as loadApplyInfo: no id counts as a new submission,
                        // and only then does the caller get RESULT_OK.
                        if (TextUtils.isEmpty(applyId)) {
                            ToastUtil.showToast("信息提交成功");
                            setResult(RESULT_OK);
                        } else {
                            ToastUtil.showToast("信息更改成功");
                        }
                        // The screen finishes on success in both cases; on a server error the form
                        // stays open for another try.
                        finish();
                    } else {
                        ToastUtil.showToast(ret.getMsg());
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
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bd = intent.getExtras();

            if (bd != null) {
                applyId = bd.getString("id");
            }
        }

        initViews();
        bindListeners();

        // Loading waits for the first onResume, and the flag is then cleared, so returning to the
        // screen does not reload over the user's edits.
        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsLoad) {
            needsLoad = false;
            loadApplyInfo();
        }
    }
}
