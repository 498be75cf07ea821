/*
 * Lets the user confirm an exchange of the points product passed in the launching intent, choosing
 * between home delivery and store pickup. onCreate reads the PointDetail, builds the views and
 * shows a loading view, and the first onResume calls loadOrderInfo, which fills in the default
 * store, default address, delivery tip and fee, then renders. The delivery and pickup tabs switch
 * the shared address panel between refreshAddressView and showStoreInfo. The delivery tab's
 * selected state alone decides the order type in submitExchange. After a confirm dialog the order
 * is submitted, and on success the app goes to payment if a delivery fee is due, or to the success
 * screen otherwise.
 */
package com.elritix.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.AddressSelectActivity;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.IntegralApi;
import com.elritix.api.PointApi;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.jifen.entity.JifenData;
import com.elritix.point.entity.PointDetail;
import com.elritix.shop.ShopPayActivity;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

public class PointSubmitActivity extends BaseActivity {

    /**
     * Store shown on the pickup tab, set only from the loaded order info; while null the pickup
     * panel is blank and pickup submission is refused.
     */
    private ShopAddress selectedStore;
    private PointDetail pointDetail;
    private TextView titleView;
    private TextView deductionView;
    private TextView deliveryTab;
    private TextView storeTab;
    private TextView deliveryFeeView;
    private ImageView arrowRightImage;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private View backButton;
    /**
     * Copied from pointDetail.sendGoodsFee once loading succeeds; a nonzero value in delivery mode
     * sends the new order to ShopPayActivity instead of the success screen.
     */
    private double deliveryFee;
    private TextView receiverAddressView;
    private TextViewPlus addAddressView;
    private View addressLayout;
    private TextView deliveryAdviceView;
    private RoundedImageView goodImageView;
    private TextView goodNameView;
    private TextView jifenView;
    private TextView productSpecView;
    private Button confirmButton;
    private TextView goodNumView;
    /**
     * Either the server's default receiver or the address returned by AddressSelectActivity under
     * request code 100, whichever arrived last.
     */
    private AddressBean selectedAddress;
    private LoadingView stateLoader;
    /**
     * Set in onCreate and cleared on the first onResume, so the initial load runs once and later
     * resumes do not reload.
     */
    private boolean needsReload;
    private View deliveryLayout;

    /**
     * Hiding the confirm button when no product was passed also keeps submitExchange from running
     * with a null pointDetail.
     */
    private void showProductInfo() {
        if (pointDetail == null) {
            confirmButton.setVisibility(View.GONE);
            return;
        }
        confirmButton.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(pointDetail.productCoverImg, goodImageView);
        goodNameView.setText(pointDetail.productName);
        productSpecView.setText(pointDetail.productPackage);
        goodNumView.setText("x" + pointDetail.duihuanNum);
        // Shows productPrice with a currency sign, not the points price; the points cost appears
        // only in the deduction line below.
        jifenView.setText("￥" + pointDetail.productPrice);
        // Deduction is the unit points price times the quantity, e.g. 300 × 2 shows "-600乐享值";
        // submitExchange computes the same product as the amount it sends.
        deductionView.setText("-" + (pointDetail.productIntegralPrice * pointDetail.duihuanNum) + "乐享值");
    }

    /**
     * Every clickable view shares one listener that switches on view id; the clickListener field
     * is initialized at construction, so it is already set when onCreate calls this.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        deliveryTab.setOnClickListener(clickListener);
        storeTab.setOnClickListener(clickListener);
        addAddressView.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

    }

    /**
     * Pickup-mode rendering reuses the receiver name, phone and address views for store data,
     * hides the arrow and the delivery-fee row, and always shows the address layout, blanking the
     * texts when no store is known.
     */
    private void showStoreInfo() {
        arrowRightImage.setVisibility(View.GONE);
        addAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        deliveryLayout.setVisibility(View.GONE);
        if (selectedStore != null) {
            receiverNameView.setText(selectedStore.storeName);
            receiverPhoneView.setText(selectedStore.storePhone);
            receiverAddressView.setText(selectedStore.storeAddr);
        } else {
            receiverNameView.setText("");
            receiverPhoneView.setText("");
            receiverAddressView.setText("");
        }
    }

    /**
     * Must run before bindClickListeners and any render method, because those dereference the
     * views looked up here.
     */
    private void initViews() {
        setContentView(R.layout.point_activity_submit_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("提交订单");
        deliveryTab = findViewById(R.id.tv_delivery);
        // Delivery is the default mode; deliveryTab.isSelected() is the only mode flag the rest of
        // the class reads.
        deliveryTab.setSelected(true);
        storeTab = findViewById(R.id.tv_to_store);
        addAddressView = findViewById(R.id.tv_add_address);
        arrowRightImage = findViewById(R.id.iv_arrow_right);
        addressLayout = findViewById(R.id.layout_adress);
        receiverNameView = findViewById(R.id.tv_name);
        receiverPhoneView = findViewById(R.id.tv_phone);
        receiverAddressView = findViewById(R.id.tv_address);
        deliveryAdviceView = findViewById(R.id.tv_delivery_advice);
        goodImageView = findViewById(R.id.iv_good_image);
        productSpecView = findViewById(R.id.tv_guige);
        goodNameView = findViewById(R.id.tv_good_name);
        goodNumView = findViewById(R.id.tv_good_num);
        jifenView = findViewById(R.id.tv_jifen);
        deductionView = findViewById(R.id.tv_deduction);
        deliveryLayout = findViewById(R.id.layout_peisong);
        deliveryFeeView = findViewById(R.id.tv_peisong);

        confirmButton = findViewById(R.id.btn_confirm);
    }

    private void submitExchange() {
        String phone, name, address;
        int type;
        double lon, lat;
        // Delivery sends order type 2 with the address coordinates; pickup sends type 1 with
        // longitude and latitude both 0.0.
        if (deliveryTab.isSelected()) {
            if (selectedAddress == null) {
                ToastUtil.showToast("请填写收货人信息");
                return;
            }
            name = selectedAddress.receiverName;
            phone = selectedAddress.receiverPhone;
            // Same district-plus-address concatenation that refreshAddressView displays, so the
            // submitted address matches what the user saw.
            address = selectedAddress.receiverDistrict + selectedAddress.receiverAddress;
            lon = selectedAddress.longitude;
            lat = selectedAddress.latitude;
            type = 2;
        } else {
            if (selectedStore == null) {
                ToastUtil.showToast("门店地址信息有误");
                return;
            }
            name = selectedStore.storeName;
            phone = selectedStore.storePhone;
            address = selectedStore.storeAddr;
            lon = lat = 0.0;
            type = 1;
        }
        int price = pointDetail.productIntegralPrice * pointDetail.duihuanNum;
        // The dialog is shown as non-cancelable, and the callback dismisses it before doing
        // anything else, including the finishing check.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        PointApi.submitOrder(pointDetail.productId, pointDetail.duihuanNum, price, type, name, phone, address, lon, lat, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object result) {
                AppHelper.dismissDialog();
                // A response that arrives after the screen is closing is dropped, so no navigation
                // or toast runs on a finished activity.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) result;
                    if (errorCode == 0) {
                        String id = (String) json.getData();
                        // A success response with a null id leaves the screen open with no
                        // message.
                        if (id != null) {
                            // The mode is read when the response arrives, and a payment step is
                            // needed only for delivery orders with a nonzero fee.
                            if (deliveryTab.isSelected() && deliveryFee != 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                bundle.putDouble("entity", deliveryFee);
                                bundle.putInt("type", 1);
                                navigateWithBundle(ShopPayActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                navigateWithBundle(PointExchangeSuccessActivity.class, bundle);
                            }
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /**
     * Server values replace the current store and address only when they are non-null, so an
     * address picked before a retry survives a response that lacks receiverInfo. Any failure,
     * including a null data payload, puts the loading view into its error state, and its retry
     * calls this method again.
     */
    private void loadOrderInfo() {
        IntegralApi.getExchangeInfo(new ApiCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) result;
                    if (errorCode == 0) {
                        JifenData data = (JifenData) json.getData();
                        if (data != null) {
                            stateLoader.dismiss();
                            if (data.storeInfo != null) {
                                selectedStore = data.storeInfo;
                            }
                            if (data.receiverInfo != null) {
                                selectedAddress = data.receiverInfo;
                            }
                            deliveryAdviceView.setText(data.tip);
                            // The fee comes from the product passed in, not from the server
                            // response; it is 0 when no product was supplied.
                            deliveryFee = pointDetail != null ? pointDetail.sendGoodsFee : 0;
                            refreshAddressView();
                            showProductInfo();
                        } else {
                            stateLoader.showError();
                        }
                    } else {
                        stateLoader.showError();
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    stateLoader.showError();
                    ToastUtil.showToast((String) result);
                }
            }

            @Override
            public void onNetworkError() {
                stateLoader.showError();
            }
        });
    }

    /**
     * Delivery-mode rendering always shows the arrow and the fee row; with no address it swaps the
     * address layout for the add-address prompt.
     */
    private void refreshAddressView() {
        arrowRightImage.setVisibility(View.VISIBLE);
        deliveryLayout.setVisibility(View.VISIBLE);
        deliveryFeeView.setText("￥" + NumberFormatUtils.formatPrice(deliveryFee));
        if (selectedAddress != null) {
            addAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            receiverNameView.setText(selectedAddress.receiverName);
            receiverPhoneView.setText(selectedAddress.receiverPhone);
            receiverAddressView.setText(selectedAddress.receiverDistrict + selectedAddress.receiverAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
            addAddressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used by both the add-address prompt and the address layout, so
        // either path's result replaces selectedAddress from the "entity" extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            selectedAddress = data.getParcelableExtra("entity");
            refreshAddressView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // pointDetail stays null when the intent has no extras, which later hides the
                // confirm button.
                pointDetail = bundle.getParcelable("entity");
            }
        }

        initViews();
        bindClickListeners();
        stateLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderInfo();
            }
        });
        // Stays visible until a load succeeds with data, at which point loadOrderInfo dismisses
        // it.
        stateLoader.show();
        needsReload = true;
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_delivery:
                    // Only acts when switching modes, so tapping the active tab does not
                    // re-render.
                    if (!deliveryTab.isSelected()) {
                        deliveryTab.setSelected(true);
                        storeTab.setSelected(false);
                        deliveryAdviceView.setVisibility(View.VISIBLE);
                        refreshAddressView();
                    }
                    break;
                case R.id.tv_to_store:
                    if (!storeTab.isSelected()) {
                        deliveryTab.setSelected(false);
                        storeTab.setSelected(true);
                        // The delivery advice applies only to delivery and is hidden in pickup
                        // mode.
                        deliveryAdviceView.setVisibility(View.GONE);
                        showStoreInfo();
                    }
                    break;
                case R.id.tv_add_address:
                    navigateForResult(AddressSelectActivity.class, null, 100);
                    break;
                case R.id.layout_adress:
                    // In pickup mode the panel shows the store, so tapping it opens no selector.
                    if (storeTab.isSelected()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    if (selectedAddress != null) {
                        // The current address goes to the selector under "entity" only when one
                        // exists; otherwise the bundle is empty.
                        bundle.putParcelable("entity", selectedAddress);
                    }
                    navigateForResult(AddressSelectActivity.class, bundle, 100);
                    break;
                case R.id.btn_confirm:
                    // Submission happens only from the dialog's callback, never directly from the
                    // button.
                    DialogUtils.showAutoDismissDialog(PointSubmitActivity.this, R.string.dialog_hint_wxts, R.string.dialog_msg_duihuan_confirm, R.string.dialog_cancel, R.string.dialog_ok, null,
                            new DialogUtils.NegativeCallback() {
                                @Override
                                public void onClick() {
                                    submitExchange();
                                }
                            });
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading view when the activity is destroyed.
        if (stateLoader != null) {
            stateLoader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before loading, so later resumes skip the load and only the loading view's retry
        // can call it again.
        if (needsReload) {
            needsReload = false;
            loadOrderInfo();
        }
    }
}
