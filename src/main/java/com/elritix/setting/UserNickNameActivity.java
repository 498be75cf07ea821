/*
 * Edits the nickname that arrives as the "name" extra. onCreate reads that extra, builds the views
 * and the listeners, then fills the field and puts the cursor at the end. The save button is
 * enabled only while the field has text. Saving trims the text and rejects names that are empty or
 * longer than 10 characters. A valid name is sent through updateUserInfo; on a zero result code it
 * is written to the local store and returned as the "name" extra with RESULT_OK, and the screen
 * closes.
 */
package com.elritix.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;
import app.listeners.ViewClickListener;

public class UserNickNameActivity extends BaseActivity {

    private View backView;//返回
    private EditText nickEdit;//编辑昵称
    private Button saveButton;

    /**
     * The name from the launching intent. It is null when the extra is absent, and setText(null)
     * then leaves the field empty.
     */
    private String nickName;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(final View v) {

            switch (v.getId()) {

                case R.id.iv_back://返回
                    finish();
                    break;

                case R.id.btn_save: //保存按钮
                    saveNickName();
                    break;

                default:
                    break;
            }
        }
    };

    private void bindListeners() {

        //返回
        backView.setOnClickListener(clickListener);
        //保存按钮
        saveButton.setOnClickListener(clickListener);

        //昵称输入监听
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is disabled only when the field is truly empty. A field holding only spaces
                // keeps save enabled and is rejected by the trim check in saveNickName.
                saveButton.setEnabled(s.length() > 0);
            }
        });

    }

    private void initViews() {
        setContentView(R.layout.setting_activity_nick_name);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("修改昵称");

        nickEdit = (EditText) findViewById(R.id.et_nick_name);
        // Focus goes to the field so that typing can start at once.
        nickEdit.requestFocus();
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    /**
     * 保存昵称跟个人中心页同步，并保存到数据库
     */
    private void saveNickName() {

        // After trimming, surrounding spaces are neither saved nor counted toward the limit; for
        // example, "  Tom " is sent as "Tom".
        final String name = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("昵称不能为空");
            return;
        }
        // The limit counts Java chars, so ten Chinese characters pass and eleven are rejected
        // before any request is sent.
        if (name.length() > 10) {
            ToastUtil.showToast("昵称长度请控制在10个字符内");
            return;
        }

        AppHelper.showDialog(UserNickNameActivity.this, R.string.dialog_submiting, false);
        UserApi.updateUserInfo(1, name,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {
                        // If the screen closed while the request was pending, nothing is stored
                        // and no result is set.
                        if (isFinishing()) return;
                        AppHelper.dismissDialog();

                        if (success) {
                            JsonInfo result = (JsonInfo) data;
                            if (code == 0) {
                                //成功后更新本地数据库，刷新UI
                                UserStoreManager.updateUsername(name);

                                Intent intent = new Intent();
                                //设置返回数据
                                intent.putExtra("name", name);
                                // UserActivity acts on RESULT_OK by reloading from the store,
                                // which now holds the new name.
                                UserNickNameActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showToast(result.getMsg());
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

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                nickName = bundle.getString("name");
            }
        }

        initViews();
        bindListeners();

        // This runs after bindListeners, so the watcher sees the initial text and enables save
        // when a name was passed. The selection then puts the cursor after the last character.
        nickEdit.setText(nickName);
        nickEdit.setSelection(nickEdit.getText().length());
    }
}
