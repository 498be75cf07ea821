/*
 * Android screen for viewing, binding and changing a WeChat payee account, with a QR image, saved
 * and loaded through TixianApi with type code 1. The "isBindWx" extra sets stage; 0 shows a blank
 * form, and any other value loads and shows the account read-only. The right view sets editing to
 * 1 for changes. Confirm validates payee and account, then either uploads a picked image through
 * ImageSelector, whose onUploadFinished callback calls submitBinding, or reuses the stored QR URL
 * and calls submitBinding directly. In read-only mode, tapping the QR opens it in GalleryActivity.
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
import com.elritix.util.ToastUtil;
import com.elritix.util.ImageLoader;
import com.elritix.tixian.entity.AcountBean;
import com.elritix.widget.TextViewPlus;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import java.util.ArrayList;

/*
 微信账户信息
 */
public class BindingWXActivity extends BaseActivity {


    private ImageView backButton;
    private TextView titleView;
    private EditText receiverEdit;
    private EditText accountEdit;
    private ImageView qrCodeView;
    private ImageView changeCodeView;
    private TextViewPlus rightView;
    private Button confirmButton;
    private LoadingView statusManager;
    /**
     * Holds picked images and uploads them. onActivityResult feeds it picker results, and back
     * from editing clears its items.
     */
    private ImageSelector imagePicker;


    /**
     * Set only in onCreate, so refreshView runs on the first onResume alone.
     */
    private boolean resumeRefresh;
    /**
     * True only when a bind succeeds while no account had been loaded; back then returns
     * RESULT_OK.
     */
    private boolean accountCreated;

    /**
     * From the "isBindWx" extra, default 0, which shows the blank bind form; set to 1 after a
     * successful bind.
     */
    private int stage;  //0表示未绑定
    /**
     * Set by the right view tap, reset by back or by a successful submit.
     */
    private int editing;  //1表示为编辑状态
    private String payee;
    private String account;
    /**
     * Image URL used for the preview and for submission; checkAndSubmit resets it to "" and
     * refills it from the upload or from the bean.
     */
    private String qrCodeUrl;
    private AcountBean accountBean;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_qr_code:
                case R.id.iv_change_code:
                    // In bind or edit state a QR tap opens the picker; in read-only state it opens
                    // a preview of the saved image.
                    if (editing == 1 || (stage == 0)) {
                        imagePicker.pickSingleImage();
                    } else {
                        // A bound account without a QR URL has nothing to preview, so the tap does
                        // nothing.
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            return;
                        }
                        ImgBean info = new ImgBean();
                        info.filetype = 1;
                        info.uploadUrl = qrCodeUrl;

                        // A one-item list with position 0 opens the gallery on that image.
                        ArrayList<ImgBean> imgList = new ArrayList<ImgBean>();
                        imgList.add(info);

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list_entity", imgList);
                        bundle.putInt("position", 0);
                        navigateWithBundle(GalleryActivity.class, bundle);

                    }
                    break;
                case R.id.btn_confirm:
                    checkAndSubmit();
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    if (accountBean == null) {
                        return;
                    }
                    editing = 1;
                    refreshView();
                    break;
                default:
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
                // Missing extras leave stage at 0, the blank bind form.
                stage=bundle.getInt("isBindWx",0);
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

        // Hidden by refreshView when stage is 0, otherwise by loadAccount's callback on success.
        statusManager.show();

        resumeRefresh=true;
        // Created after refreshView has been deferred to onResume, so it exists before any tap can
        // reach it.
        imagePicker=new ImageSelector(this);
        imagePicker.setCallback(new ImageSelector.SelectCallback() {
            @Override
            public void onItemsChanged(ArrayList<ImgBean> imgList) {
                // Only the first picked item is previewed, and the change icon appears once an
                // image has been chosen.
                if (imgList != null && imgList.size() > 0)
                    {
                    ImgBean newImg = imgList.get(0);
                    if (!TextUtils.isEmpty(newImg.uriString)) {
                        ImageLoader.loadUri(Uri.parse(newImg.uriString), qrCodeView);
                    }
                    changeCodeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUploadFinished() {
                // Runs after imagePicker.submit finishes uploading; qrCodeUrl is "" at that point,
                // so submitBinding takes the uploaded URL.
                submitBinding();
            }
        });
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

    private void  refreshView(){
        if ( stage == 0){ //未绑定微信
            statusManager.dismiss();
            backButton.setImageResource(R.drawable.ic_back);
            titleView.setText("绑定微信");
            rightView.setVisibility(View.GONE);
            confirmButton.setText("确定绑定");
            confirmButton.setVisibility(View.VISIBLE);

            receiverEdit.setText("");
            accountEdit.setText("");
            receiverEdit.setEnabled(true);
            accountEdit.setEnabled(true);

            // The add icon invites a first pick, and the change icon stays hidden until an image
            // is chosen.
            qrCodeView.setBackgroundResource(R.drawable.ic_add);
            changeCodeView.setVisibility(View.GONE);
        }else {
            // Outside editing, the bound state reloads the account from the server.
            if ( editing == 0){
                loadAccount();
            } else {
                if (accountBean == null) {
                    return;
                }

                backButton.setImageResource(R.drawable.ic_close_black);
                titleView.setText("更改微信");
                confirmButton.setText("保存");
                confirmButton.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);

                receiverEdit.setText(TextUtils.isEmpty(accountBean.payee) ? "" : accountBean.payee);
                accountEdit.setText(TextUtils.isEmpty(accountBean.account) ? "" : accountBean.account);

                receiverEdit.setEnabled(true);
                accountEdit.setEnabled(true);

                // Preloads the saved QR; if no new image is picked, checkAndSubmit reuses
                // accountBean.qrCode.
                ImageLoader.loadImage(accountBean.qrCode, qrCodeView);
                changeCodeView.setVisibility(View.VISIBLE);

                KeyboardUtil.showSoftInput(receiverEdit,this);
            }
        }
    }

    /**
     * 显示微信信息
     */
    private void showBoundAccount(AcountBean bean) {
        backButton.setImageResource(R.drawable.ic_back);
        titleView.setText("微信");
        rightView.setText("更改");
        confirmButton.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        receiverEdit.setText(TextUtils.isEmpty(bean.payee) ? "无" : bean.payee);
        accountEdit.setText(TextUtils.isEmpty(bean.account) ? "无" : bean.account);
        receiverEdit.setEnabled(false);
        accountEdit.setEnabled(false);
        // Remembers the displayed URL so preview taps can open it.
        qrCodeUrl = bean.qrCode;
        ImageLoader.loadImage(qrCodeUrl, qrCodeView);
        changeCodeView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        qrCodeView.setOnClickListener(clickListener);
        changeCodeView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.tixian_activity_binding);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextViewPlus) findViewById(R.id.tv_right);
        TextView accountNumberLableView = (TextView) findViewById(R.id.tv_account);
        accountNumberLableView.setText("微信账号　");
        receiverEdit = (EditText) findViewById(R.id.et_receiver);
        accountEdit = (EditText) findViewById(R.id.et_account);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        changeCodeView = (ImageView) findViewById(R.id.iv_change_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 判断页面情况提交绑定微信/更换微信
     */
    private void submitBinding() {

        // Empty only on the upload path; the reuse path has already copied the bean's URL.
        if (TextUtils.isEmpty(qrCodeUrl)) {
            qrCodeUrl = imagePicker.getUploadUrls();
        }
        // Type 1 with the QR URL; the last argument, which the bank screen fills with the bank
        // name, is left empty here.
        TixianApi.bindWithdrawalAccount(1, payee,
                account, qrCodeUrl, "", new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object result) {
                        if (isFinishing()) {
                            return;
                        }
                        // Dismissed only after the finishing check, so a late result on a
                        // finishing activity leaves the dialog open.
                        AppHelper.dismissDialog();
                        if (success) {
                            JsonInfo job = (JsonInfo) result;
                            if (code == 0) {
                                // Enters bound display state, so later back presses finish the
                                // activity.
                                stage=1;
                                editing=0;
                                if (accountBean == null) {
                                    accountBean = new AcountBean();
                                    accountCreated = true;
                                }
                                accountBean.payee = payee;
                                accountBean.account = account;
                                // Stores the URL actually sent, so the preview shows the new
                                // image.
                                accountBean.qrCode = qrCodeUrl;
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



    private void checkAndSubmit() {
        payee = receiverEdit.getText().toString().trim();
        if (TextUtils.isEmpty(payee)) {
            ToastUtil.showToast("请输入收款人");
            return;
        }

        account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast("请输入微信账号");
            return;
        }

        // For example, with one picked image count is 1, the upload starts, and submitBinding runs
        // later from onUploadFinished. With zero images and a loaded bean, the bean's URL is
        // reused and the submit happens now. With zero images and no bean, a toast is shown and
        // nothing is sent.
        int count = imagePicker.getItems().size();
        // Cleared so a stale URL cannot replace the one from the new upload.
        qrCodeUrl = "";
        if (count != 0) {
            imagePicker.submit();
        } else {
            if (accountBean != null) {
                qrCodeUrl = accountBean.qrCode;
            } else {
                ToastUtil.showToast("请选择要上传的收款二维码");
                return;
            }
            AppHelper.showDialog(this, R.string.dialog_submiting, false);
            submitBinding();
        }
    }

    private void loadAccount() {
        // Type 1, the same value submitBinding sends.
        TixianApi.withdrawalAccountInfo(1, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // The dialog is dismissed before the finishing check, so it closes even if the
                // result is dropped.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success){
                    JsonInfo jobj = (JsonInfo) result;
                    if (code == 0){
                        // Code 0 with null data shows the error state without a toast.
                        accountBean = (AcountBean) jobj.getData();
                        if (accountBean != null) {
                            statusManager.dismiss();
                            showBoundAccount(accountBean);
                        } else {
                            statusManager.showError();
                        }
                    }else{
                        statusManager.showError();
                        ToastUtil.showToast(jobj.getMessage());
                    }
                }else{
                    statusManager.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, so a cancelled pick leaves the selection unchanged.
        if (RESULT_OK == resultCode && imagePicker != null) {
            imagePicker.onSingleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (editing == 1) {
            editing = 0;
            // Picked images are dropped so a later edit cannot upload them; showBoundAccount then
            // restores the saved QR.
            imagePicker.getItems().clear();
            if (accountBean != null)
                showBoundAccount(accountBean);
        } else {
            // RESULT_OK only after a first bind made on this screen.
            if (accountCreated) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
