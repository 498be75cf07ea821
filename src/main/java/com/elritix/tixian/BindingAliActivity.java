/*
 * Lets the user bind, view or change one withdrawal account of type 2, made of a receiver name, an
 * account string and a QR code image. bindType, read from "isBindZfb", chooses between an empty
 * binding form (0) and an existing account. editState then switches an existing account between
 * read-only display (0) and edit mode (1). refreshView drives the screen. It first runs from the
 * first onResume, and for a bound account it fetches the data through loadAccount, which renders
 * it with showAccount. A save goes validateAndSubmit, then an optional image upload through
 * ImageSelector, then submitBinding, which ends in showAccount. The caller gets RESULT_OK on exit
 * only when a new account was created here.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.base.AppHelper;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.image.ImageSelector;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.tixian.entity.AcountBean;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class BindingAliActivity extends BaseActivity {

    private ImageView backView;
    private TextView titleView;
    private TextViewPlus rightTextView;
    private EditText receiverEdit;
    private EditText accountEdit;
    private ImageView qrCodeView;
    private ImageView changeCodeView;
    private Button confirmButton;

    /**
     * 0 means no account yet, and any other value is treated as bound. A successful submit sets it
     * to 1.
     */
    private int bindType;
    /**
     * Holds the first refreshView until the first onResume, and lets it run only once.
     */
    private boolean needsRefresh;
    /**
     * Set only when a submit succeeds while boundAccount is still null; onBackPressed uses it to
     * choose the result.
     */
    private boolean accountCreated;
    private int editState;//0.显示支付宝信息;1.修改支付宝信息
    /**
     * Null until loadAccount returns data or the first bind succeeds. While it is null, the change
     * button and edit mode do nothing.
     */
    private AcountBean boundAccount;
    private ImageSelector qrUploadHelper;
    private LoadingView loadingHelper;
    private String receiverName;
    private String alipayAccount;
    /**
     * The QR image string to show, preview or submit. It comes from the server, from the existing
     * account, or from the selector's upload result.
     */
    private String qrCodePath;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_confirm:
                    validateAndSubmit();
                    break;
                case R.id.tv_right:
                    // The change button is ignored until an account has been loaded or created.
                    if (boundAccount == null) {
                        return;
                    }
                    editState = 1;
                    refreshView();
                    break;
                case R.id.iv_qr_code:
                case R.id.iv_change_code:
                    // In edit mode or on a new binding form, a tap picks an image. Otherwise it
                    // previews the current QR. For example, with bindType 1, editState 0 and a
                    // non-empty qrCodePath, GalleryActivity opens at position 0.
                    if (editState == 1 || bindType == 0) {
                        qrUploadHelper.pickSingleImage();
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        ImgBean img = new ImgBean();
                        img.filetype = 1;
                        img.uploadUrl = qrCodePath;
                        ArrayList<ImgBean> imgList = new ArrayList<>();
                        imgList.add(img);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list_entity", imgList);
                        bundle.putInt("position", 0);
                        navigateWithBundle(GalleryActivity.class, bundle);
                    }
                    break;
            }
        }
    };

    /**
     * Renders the read-only state. Empty fields show the placeholder "无", and the confirm button
     * is hidden while the change button shows. qrCodePath is set here so a later tap previews this
     * image, and so a save with no new image can fall back to the account's code.
     */
    private void showAccount(AcountBean bean) {
        backView.setImageResource(R.drawable.ic_back);
        titleView.setText("支付宝");

        rightTextView.setText("更改");
        confirmButton.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);

        receiverEdit.setText(TextUtils.isEmpty(bean.payee) ? "无" : bean.payee);
        accountEdit.setText(!TextUtils.isEmpty(bean.account) ? bean.account : "无");

        receiverEdit.setEnabled(false);
        accountEdit.setEnabled(false);

        qrCodePath = bean.qrCode;
        ImageLoader.loadImage(qrCodePath, qrCodeView);
        changeCodeView.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        backView.setOnClickListener(clickListener);
        rightTextView.setOnClickListener(clickListener);
        qrCodeView.setOnClickListener(clickListener);
        changeCodeView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Three states: bindType 0 builds an empty form and hides the loading view, editState 0
     * fetches the account, and anything else opens the edit form.
     */
    private void refreshView() {
        if (bindType == 0) {
            loadingHelper.dismiss();

            backView.setImageResource(R.drawable.ic_back);
            titleView.setText("绑定支付宝");

            rightTextView.setVisibility(View.GONE);
            confirmButton.setText("确定绑定");
            confirmButton.setVisibility(View.VISIBLE);

            receiverEdit.setText("");
            accountEdit.setText("");
            receiverEdit.setEnabled(true);
            accountEdit.setEnabled(true);

            qrCodeView.setBackgroundResource(R.drawable.ic_add);
            changeCodeView.setVisibility(View.GONE);
        } else if (editState == 0) {
            loadAccount();
        } else {
            // No loaded account means there is nothing to edit; the change button already blocks
            // this case.
            if (boundAccount == null) {
                return;
            }

            backView.setImageResource(R.drawable.ic_close_black);
            titleView.setText("更改支付宝");

            confirmButton.setText("保存");
            confirmButton.setVisibility(View.VISIBLE);

            rightTextView.setVisibility(View.GONE);
            // Empty fields start as "" here rather than the read-only placeholder, so the
            // placeholder is never submitted back.
            receiverEdit.setText(TextUtils.isEmpty(boundAccount.payee) ? "" : boundAccount.payee);
            accountEdit.setText(!TextUtils.isEmpty(boundAccount.account) ? boundAccount.account : "");
            receiverEdit.setEnabled(true);
            accountEdit.setEnabled(true);
            ImageLoader.loadImage(boundAccount.qrCode, qrCodeView);
            changeCodeView.setVisibility(View.VISIBLE);

            // The keyboard opens on the receiver field so editing can start at once.
            KeyboardUtil.showSoftInput(receiverEdit, this);
        }
    }

    private void initViews() {
        setContentView(R.layout.tixian_activity_binding);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        rightTextView = (TextViewPlus) findViewById(R.id.tv_right);

        TextView accountNameText = findViewById(R.id.tv_account);
        accountNameText.setText("支付宝账号");

        receiverEdit = findViewById(R.id.et_receiver);
        accountEdit = findViewById(R.id.et_account);
        qrCodeView = findViewById(R.id.iv_qr_code);
        changeCodeView = findViewById(R.id.iv_change_code);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    /**
     * validateAndSubmit clears qrCodePath before a new image is uploaded, so an empty path here
     * means the upload result is used. The existing account's code is kept only when no new image
     * was picked.
     */
    private void submitBinding() {
        if (TextUtils.isEmpty(qrCodePath)) {
            qrCodePath = qrUploadHelper.getUploadUrls();
        }

        TixianApi.bindWithdrawalAccount(2, receiverName, alipayAccount, qrCodePath, "",
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object object) {
                        if (isFinishing()) {
                            return;
                        }

                        AppHelper.dismissDialog();

                        if (success) {
                            JsonInfo info = (JsonInfo) object;
                            if (code == 0) {
                                // A success always moves to the bound, read-only state. An
                                // existing boundAccount is updated in place, so an edit overwrites
                                // its fields instead of counting as a new account.
                                bindType = 1;
                                editState = 0;
                                if (boundAccount == null) {
                                    accountCreated = true;
                                    boundAccount = new AcountBean();
                                }
                                boundAccount.payee = receiverName;
                                boundAccount.account = alipayAccount;
                                boundAccount.qrCode = qrCodePath;
                                showAccount(boundAccount);
                            } else {
                                ToastUtil.showToast(info.getMessage());
                            }
                        } else {
                            ToastUtil.showToast((String) object);
                        }
                    }
                });
    }

    /**
     * Checks the receiver, then the account, then the image, and stops with a toast at the first
     * one that is missing.
     */
    private void validateAndSubmit() {
        receiverName = receiverEdit.getText().toString().trim();
        if (TextUtils.isEmpty(receiverName)) {
            ToastUtil.showToast("请输入收款人");
            return;
        }

        alipayAccount = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(alipayAccount)) {
            ToastUtil.showToast("请输入支付宝账号");
            return;
        }

        int size = qrUploadHelper.getItems().size();
        // Reset so that, after a new image is picked, submitBinding takes the upload result
        // instead of an older path.
        qrCodePath = "";
        // Without a new image, an existing account reuses its QR and is submitted at once behind a
        // progress dialog. A new binding with no image stops here.
        if (size == 0) {
            if (boundAccount != null) {
                qrCodePath = boundAccount.qrCode;
            } else {
                ToastUtil.showToast("请选择要上传的收款二维码");
                return;
            }
            AppHelper.showDialog(this, R.string.dialog_submiting, false);
            submitBinding();
        } else {
            // A picked image is handed to the selector; submitBinding then runs from the
            // onUploadFinished callback set in onCreate.
            qrUploadHelper.submit();
        }
    }

    @Override
    protected void onActivityResult(int i, int o, @Nullable Intent intent) {
        super.onActivityResult(i, o, intent);
        // Only successful results reach the selector, which takes the picked image; its
        // onItemsChanged callback then previews it.
        if (RESULT_OK == o) {
            if (qrUploadHelper != null) {
                qrUploadHelper.onSingleActivityResult(i, o, intent);
            }
        }
    }

    /**
     * Fetches the type-2 account. Data goes to showAccount. A null payload, an error code or a
     * failed call puts the loading view in its error state, whose retry calls this method again.
     */
    private void loadAccount() {
        TixianApi.withdrawalAccountInfo(2, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // Any open dialog is dismissed before the isFinishing check, so it is closed even
                // when the rest of the callback is skipped.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo info = (JsonInfo) result;
                    if (code == 0) {
                        boundAccount = (AcountBean) info.getData();
                        if (boundAccount != null) {
                            loadingHelper.dismiss();
                            showAccount(boundAccount);
                        } else {
                            loadingHelper.showError();
                        }
                    } else {
                        loadingHelper.showError();
                        ToastUtil.showToast(info.getMessage());
                    }
                } else {
                    loadingHelper.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back drops the edits and returns to the read-only view instead of leaving
        // the screen.
        if (editState == 1) {
            editState = 0;
            // Drops an image picked during the discarded edit.
            qrUploadHelper.getItems().clear();
            if (boundAccount != null) {
                showAccount(boundAccount);
            }
            return;
        }

        // RESULT_OK is returned only after a first-time bind, and AccountManageActivity then marks
        // the zfb flag as bound.
        if (accountCreated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = BindingAliActivity.this.getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                bindType = extra.getInt("isBindZfb", 0);
            }
        }

        initViews();
        bindClickListeners();
        // The loading view shows right away. For a new binding, refreshView dismisses it; for a
        // bound account, loadAccount does so once data arrives.
        loadingHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadAccount();
            }
        });
        loadingHelper.show();

        needsRefresh = true;

        qrUploadHelper = new ImageSelector(this);
        // onItemsChanged previews the first picked image and reveals the change icon.
        // onUploadFinished carries the save on to submitBinding.
        qrUploadHelper.setCallback(new ImageSelector.SelectCallback() {
            @Override
            public void onItemsChanged(ArrayList<ImgBean> list) {
                if (list != null && list.size() > 0) {
                    ImgBean img = list.get(0);
                    if (!TextUtils.isEmpty(img.uriString)) {
                        ImageLoader.loadUri(Uri.parse(img.uriString), qrCodeView);
                    }
                    changeCodeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUploadFinished() {
                submitBinding();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate has built the loading view.
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs refreshView only on the first resume, so coming back from the gallery or the image
        // picker keeps the current state and edits.
        if (needsRefresh) {
            needsRefresh = false;
            refreshView();
        }
    }
}
