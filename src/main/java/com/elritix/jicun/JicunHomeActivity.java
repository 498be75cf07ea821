/*
 * Shows the goods a user has stored at one store. On first resume it requests the storage info for
 * the store id saved in preferences and fills in the store name, the pickup code, the hotline and
 * the item list from the reply. It also keeps the store id the server returned. Tapping the store
 * name opens a store picker for a result, and an id coming back reloads the screen under a modal
 * dialog. Tapping an item opens the record screen with the store and product ids. The beans list
 * is the adapter's backing list, so it is cleared and refilled in place before each notify.
 */
package com.elritix.jicun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.RegisterOrderApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jicun.entity.JicunBean;
import com.elritix.jicun.entity.JicunData;
import com.elritix.store.StoreListSwitchActivity;
import com.elritix.util.CommonUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 我的寄存页
 */
public class JicunHomeActivity extends BaseActivity{
    private View backView;
    private TextViewPlus storeNameView;
    private TextView  jicunCodeView, jicunCodeNoView;
    private Button callButton;
    private RecyclerView listView;

    private BaseRecyclerAdapter<JicunBean> adapter;
    private ArrayList<JicunBean> beans = new ArrayList<>();

    private LoadingView stateHelper;

    /**
     * Starts as the "shop_id" preference in onCreate and is replaced by the server's storeId after
     * each successful load; retries, the picker preselection and item taps all read it.
     */
    public String storeId ;
    /**
     * Set in onCreate and cleared on the first onResume, so the initial request runs once and
     * later resumes do not reload.
     */
    private boolean needLoad;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_store_name:
                    Bundle bundle = new Bundle();
                    String shopId = storeId;
                    // The picker gets an empty string rather than null when no store is known yet.
                    bundle.putString("id",shopId==null? "" : shopId);
                    // Request code 100 is the one matched in onActivityResult.
                    navigateForResult(StoreListSwitchActivity.class, bundle, 100);
                    break;
                case R.id.btn_call:
                    // The hotline is stored as the button's tag by loadJicun; until a load
                    // succeeds the tag is unset.
                    CommonUtils.dialPhone(JicunHomeActivity.this, (String) callButton.getTag());
                    break;
            }
        }
    };

    private void loadJicun(String shopId) {
        RegisterOrderApi.getMyRegisterInfo(shopId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network failure switches the state view to its error form, whose retry calls
                // loadJicun again.
                stateHelper.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object obj) {
                // Dismissed before the finishing check so the dialog from a store switch closes on
                // every result, including a late one.
                AppHelper.dismissDialog();
                // A reply arriving after finish() is dropped so a closing activity's views are not
                // touched.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    // There are three failure paths: null data, a non-zero code (the server
                    // message is toasted), and success false (obj is then an error string that is
                    // toasted).
                    if (code == 0) {
                        JicunData data = (JicunData) jsonInfo.getData();
                        if (data != null) {
                            stateHelper.dismiss();
                            storeNameView.setText(data.storeName);
                            // A null or empty pickup code shows the "no code" view instead, and
                            // exactly one of the two views stays visible.
                            if(TextUtils.isEmpty(data.pickUpCode)){
                                jicunCodeNoView.setVisibility(View.VISIBLE);
                                jicunCodeView.setVisibility(View.GONE);
                            }else{
                                jicunCodeNoView.setVisibility(View.GONE);
                                jicunCodeView.setVisibility(View.VISIBLE);
                                jicunCodeView.setText(data.pickUpCode);
                            }
                            // Adopting the server's id means a retry or an item tap uses the store
                            // actually displayed, not the id that was requested.
                            storeId = data.storeId;
                            beans.clear();
                            if (data.registerProductInfoList != null) {
                                beans.addAll(data.registerProductInfoList);
                            }
                            adapter.notifyDataSetChanged();
                            callButton.setTag(data.hotLine);
                        } else {
                            stateHelper.showError();
                        }
                    } else {
                        stateHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateHelper.showError();
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view , RecyclerView.ViewHolder viewHolder , int position) {
                // The position indexes beans directly, and rows without a productId do not
                // navigate.
                JicunBean jicunBean = beans.get(position);
                if(jicunBean== null || jicunBean.productId == null){
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id",storeId);
                bundle.putString("id_one",jicunBean.productId);
                navigateWithBundle(JicunRecordActivity.class,bundle);
            }

            @Override
            public boolean onItemLongClick(View view , RecyclerView.ViewHolder viewHolder , int position) {
                return false;
            }
        });
        storeNameView.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.jicun_activity_my_jicun);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的寄存");

        storeNameView = (TextViewPlus) findViewById(R.id.tv_store_name);
        storeNameView.setCompoundRes(R.drawable.store_black, 0,
                R.drawable.home_switch_store, 0);

        jicunCodeView = (TextView) findViewById(R.id.tv_jicun_code);
        jicunCodeNoView = (TextView) findViewById(R.id.tv_jicun_code_no);
        callButton = (Button) findViewById(R.id.btn_call);
        listView = (RecyclerView) findViewById(R.id.rv_jicun_list);
        // The adapter keeps the beans list itself, which is why loadJicun mutates that list
        // instead of replacing it.
        adapter = new BaseRecyclerAdapter<JicunBean>(this, R.layout.jicun_item_jicun_list, beans) {
            @Override
            protected void convert(ViewHolder holder, JicunBean jicunBean, final int position) {
                if(jicunBean == null){
                    return;
                }
                RoundedImageView image = (RoundedImageView) holder.getView(R.id.tv_jicun_image);
                ImageLoader.loadImage(jicunBean.productCoverImg, image);
                holder.setText(R.id.tv_jicun_title,jicunBean.productName);
                // The text reads "currently N items left", built from surplusNumber.
                holder.setText(R.id.tv_jicun_number,"当前剩余" + jicunBean.surplusNumber +"件");
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 that carries a non-null "id" extra triggers a reload,
        // shown under a non-cancelable loading dialog.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        String shopId = data.getStringExtra("id");
                        if (shopId != null) {
                            AppHelper.showDialog(this, R.string.dialog_loading, false);
                            loadJicun(shopId);
                        }
                        break;
                    }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter must exist before listeners are bound; the state view is created
        // before onResume starts the first request that uses it.
        initViews();
        bindListeners();
        stateHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry reuses the current storeId, which after a successful load is the
                // server's id.
                loadJicun(storeId);
            }
        });
        stateHelper.show();
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        storeId = prefsHelper.getString("shop_id");
        needLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needLoad){
            needLoad = false;
            loadJicun(storeId);
        }
    }
}
