/*
 * Shows the store-opening rights and a contact form, and loads both from
 * MineApi.getOpenStoreRights once, on the first onResume. The load callback fills the three fields
 * with the contact data the server already holds. It also refills rightsList, the same list the
 * adapter draws, so the adapter only needs notifying. Submitting checks the name and phone
 * locally, sends the form through MineApi.submitOpenShopApply, and closes the screen when the
 * server accepts it.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.StoreOpenBean;
import com.elritix.mine.entity.StoreOpenData;
import com.elritix.util.CommonUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

/**
 * 开店申请: lists the store rights (isPossess 1 = already held) and sends a contact form, checked
 * like ChongzhiApplyActivity's.
 */
public class StoreOpenActivity extends BaseActivity {

    /**
     * Contact name, mobile number and remark: the load prefills all three and submitApply reads
     * them back trimmed.
     */
    private EditText nameEdit, phoneEdit, remarkEdit;
    private BaseRecyclerAdapter<StoreOpenBean> rightsAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced, and the adapter keeps seeing the current rows.
     */
    private ArrayList<StoreOpenBean> rightsList = new ArrayList<>();
    /**
     * Set in onCreate and cleared on the first onResume, so the rights load once per screen
     * instance, not on every return to it.
     */
    private boolean needsLoad;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.btn_submit) {
                submitApply();
            } else if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_store_open);
        ((TextView) findViewById(R.id.tv_title)).setText("开店申请");
        nameEdit = (EditText) findViewById(R.id.et_lianxi);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        remarkEdit = (EditText) findViewById(R.id.et_beizhu);
        RecyclerView rightsView = (RecyclerView) findViewById(R.id.rv_list);
        rightsView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the right's name and shows the possess icon only when isPossess is 1; a
        // null row leaves the view as it was last bound.
        rightsAdapter = new BaseRecyclerAdapter<StoreOpenBean>(this, R.layout.mine_item_store_open, rightsList) {
            @Override
            protected void convert(ViewHolder holder, StoreOpenBean bean, int position) {
                if (bean != null) {
                    holder.setText(R.id.tv_rights_name, bean.rightsName);
                    holder.setVisible(R.id.iv_possess, bean.isPossess == 1);
                }
            }
        };
        rightsView.setAdapter(rightsAdapter);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsLoad) {
            needsLoad = false;
            loadRights();
        }
    }

    private void loadRights() {
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        MineApi.getOpenStoreRights(new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {
                // The dialog is dismissed before the isFinishing check so it closes even when the
                // screen is going away; returning then keeps the callback from touching the views
                // of a finishing screen.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                // On a transport failure, result carries a message String. Otherwise it is a
                // JsonInfo whose errcode 0 means the data is usable, and any other code shows its
                // msg.
                if (isSuccess) {
                    JsonInfo ret = (JsonInfo) result;
                    if (errcode == 0) {
                        StoreOpenData data = (StoreOpenData) ret.getData();
                        if (data != null) {
                            nameEdit.setText(data.contactName);
                            phoneEdit.setText(data.contactPhone);
                            remarkEdit.setText(data.contactExplain);
                            // Clearing first means a repeated load replaces the rows instead of
                            // appending; a null rights list leaves the list empty.
                            rightsList.clear();
                            if (data.openStoreRights != null) {
                                rightsList.addAll(data.openStoreRights);
                            }
                            rightsAdapter.notifyDataSetChanged();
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

    private void submitApply() {
        // Checks run in order: name, empty phone, then phone format, each stopping at its own
        // toast. A name of only spaces trims to empty and is refused, while the remark may be
        // empty.
        String contactName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contactName)) {
            ToastUtil.showToast("请输入联系人姓名");
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.submitOpenShopApply(contactName, phone, remarkEdit.getText().toString().trim(), new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    if (errcode == 0) {
                        ToastUtil.showToast("信息提交成功");
                        // On acceptance the screen closes; a non-zero errcode keeps the form open
                        // with the server's message.
                        finish();
                    } else {
                        ToastUtil.showToast(((JsonInfo) result).getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }
}
