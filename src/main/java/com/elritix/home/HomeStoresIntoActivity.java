/*
 * Shows two ways into a store: scanning a code in QrDeviceActivity, or typing a store code into a
 * dialog. A scan returns through onActivityResult with request code 101, and its "type" extra
 * picks enterStoreByScan or enterStoreByCode. A typed code is checked and then looked up through
 * StoreApi. Every lookup shows a blocking progress dialog, hides it when the callback arrives, and
 * on success opens the shop home with the merId and storeId it got back. The dialog field is
 * shared between the input dialog's callbacks and the lookup callback, so either can close it.
 */
package com.elritix.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ScanCodeApi;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.ScanCodeResult;
import com.elritix.home.entity.HomeStoreData;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

/**
 * Lets the user enter a store either by scanning a code or by typing a store code.
 */
public class HomeStoresIntoActivity extends BaseActivity {

    private View scanView;
    private View storeNoView;
    private View intoView;

    /**
     * The open store-code dialog, or null when none is shown. It is set back to null after each
     * dismiss, so later null checks skip a second dismiss.
     */
    private Dialog dialog;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.layout_scan:
                    // Request code 101 must match the check in onActivityResult, or the scan
                    // result is ignored.
                    navigateForResult(QrDeviceActivity.class, null, 101);
                    break;

                case R.id.layout_store_no:
                    showStoreCodeDialog();
                    break;

                case R.id.tv_into:
                    finish();
                    break;
            }
        }
    };

    private void bindListeners() {
        scanView.setOnClickListener(clickListener);
        storeNoView.setOnClickListener(clickListener);
        intoView.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.home_activity_stores_into);
        scanView = findViewById(R.id.layout_scan);
        storeNoView = findViewById(R.id.layout_store_no);
        intoView = findViewById(R.id.tv_into);
    }

    /**
     * Builds the input dialog from an inflated layout and keeps the returned Dialog in the field.
     * One callback checks the input and submits it, while the other only dismisses the dialog.
     */
    private void showStoreCodeDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.invite_item_edittext, null,
                false);
        final EditText input = (EditText) contentView.findViewById(R.id.et_invate);
        dialog = DialogUtils.showTitledCustomDialog(this, "填写商家码", contentView, R.string
                .dialog_cancel, R.string.dialog_ok, false, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                // The input is trimmed before checking, so "  ab " becomes "ab" (2 characters) and
                // is rejected as too short. "abc" is the shortest code that gets submitted.
                String key = input.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showToast("请输入商家码");
                    return;
                }
                if (key.length() < 3) {
                    ToastUtil.showToast("商家码有误");
                    return;
                }

                submitStoreCode(key);
            }
        }, new DialogUtils.PositiveCallback() {
            @Override
            public void onClick() {
                // dismiss
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Looks up the merchant for a typed store code. The input dialog stays open until the server
     * returns data, so the user can fix a wrong code.
     */
    private void submitStoreCode(String storeCode) {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        StoreApi.getMerIdByNo(storeCode, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // The progress dialog is hidden before the finishing check, so it is not left on
                // screen when the activity is closing.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                // A transport failure passes a String message in data, while a server reply passes
                // a JsonInfo. A nonzero code shows the server's message.
                if (success) {
                    JsonInfo<HomeStoreData> jsonInfo = (JsonInfo<HomeStoreData>) data;
                    if (code == 0) {
                        HomeStoreData homeStoreData = jsonInfo.getData();
                        // With code 0 and null data, nothing happens and the dialog stays open.
                        if (null != homeStoreData) {
                            if (null != dialog) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            AppHelper.openHomeWithShop(HomeStoresIntoActivity.this, homeStoreData
                                    .merId, homeStoreData.storeId);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    String message = (String) data;
                    ToastUtil.showToast(message);
                }

            }
        });
    }


    /**
     * Resolves a scanned code into a store. On success the whole result is also saved to
     * preferences as JSON before the shop home opens.
     */
    public void enterStoreByScan(String scanEntity) {
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        ScanCodeApi.getDinner(scanEntity, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo<ScanCodeResult> jsonInfo = (JsonInfo<ScanCodeResult>) data;
                    if (code == 0) {
                        ScanCodeResult scanCodeResult = jsonInfo.getData();

                        if (null != scanCodeResult) {
                            // The result is saved as Gson JSON under "preferences_diancan", and it
                            // replaces any value stored earlier.
                            Gson gson = new Gson();
                            String json = gson.toJson(scanCodeResult);
                            PrefsHelper.getInstance().putString("preferences_diancan", json);
                            AppHelper.openHomeWithShop(HomeStoresIntoActivity.this,
                                    scanCodeResult.merId, scanCodeResult.storeId);
                        }

                    }
                }
            }
        });
    }

    /**
     * Resolves a code by its merchant home lookup. Unlike the scan path, it stores nothing in
     * preferences.
     */
    public void enterStoreByCode(String code) {
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        ScanCodeApi.getMerchantHome(code, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo<ScanCodeResult> jsonInfo = (JsonInfo<ScanCodeResult>) data;
                    if (code == 0) {
                        ScanCodeResult scanCodeResult = jsonInfo.getData();

                        if (null != scanCodeResult) {
                            AppHelper.openHomeWithShop(HomeStoresIntoActivity.this,
                                    scanCodeResult.merId, scanCodeResult.storeId);
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 101 is handled. A missing "type" extra reads as -1,
        // and it falls through the switch like any type other than 7 or 8.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (data != null) {
                int type = data.getIntExtra("type", -1);
                String entity = data.getStringExtra("entity");
                switch (type) {
                    case 7:
                        enterStoreByScan(entity);
                        break;

                    case 8:
                        enterStoreByCode(entity);
                        break;
                }

            }
        }
    }
}
