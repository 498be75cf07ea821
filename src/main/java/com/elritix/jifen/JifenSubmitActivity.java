/*
 * Shows an order-confirmation screen for one product passed in the launch extras, lets the user
 * choose delivery or store pickup, and submits the exchange through IntegralApi. onCreate reads
 * the product, builds the views and shows a LoadingView, and the first onResume calls loadData,
 * which stores the store and receiver addresses and a tip and then redraws the address and product
 * panels. The two tabs are selected one at a time and decide which address the panel shows and
 * which one submitExchange sends. A new receiver address comes back from AddressSelectActivity
 * through onActivityResult under request code 100.
 */
package com.elritix.jifen;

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
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.jifen.entity.JifenData;
import com.elritix.jifen.entity.JifenDetail;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

public class JifenSubmitActivity extends BaseActivity {

    private View backButton;
    private TextView titleText, deliveryTab, storeTab;
    private TextViewPlus addAddressView;
    private ImageView arrowImage;
    private View addressLayout;
    private TextView nameText, phoneText, addressText, deliveryAdviceText;
    //订单信息部分
    private RoundedImageView goodImage;
    private TextView specText, goodNameText, goodNumText, jifenText, deductionText;
    private Button confirmButton;
    /**
     * Set in onCreate and cleared on the first onResume, so loadData runs automatically only once;
     * after that it reruns only through the LoadingView retry.
     */
    private boolean needsRefresh;
    private LoadingView loadingView;
    //用户收货地址信息
    private AddressBean receiverAddress;
    //门店信息
    private ShopAddress storeAddress;
    /**
     * Read from the "entity" extra and possibly null, in which case updateGoodView hides the
     * confirm button.
     */
    private JifenDetail detail;

    //提交兑换
    private void submitExchange() {
        // The selected tab decides which address is sent; a missing address shows a toast and
        // returns before any dialog or request.
        String name;
        String phone;
        String address;
        // Coordinates stay 0 for store pickup, because only the receiver address supplies them.
        double latitude = 0;
        double longitude = 0;
        int deliveryType;
        if (deliveryTab.isSelected()) {
            if (receiverAddress == null) {
                ToastUtil.showToast("请填写收货人信息");
                return;
            }
            name = receiverAddress.receiverName;
            phone = receiverAddress.receiverPhone;
            address = receiverAddress.receiverDistrict + receiverAddress.receiverAddress;
            latitude = receiverAddress.latitude;
            longitude = receiverAddress.longitude;
            // Delivery is sent as type 2 and store pickup as type 1.
            deliveryType = 2;

        } else {
            if (storeAddress == null) {
                ToastUtil.showToast("门店地址信息有误");
                return;
            }
            name = storeAddress.storeName;
            phone = storeAddress.storePhone;
            address = storeAddress.storeAddr;
            deliveryType = 1;
        }
        // detail is used without a null check; the confirm button that leads here is only visible
        // when detail is non-null.
        int productSum = detail.duihuanNum;
        // The total points are unit points times quantity, for example 150 × 2 = 300, the same
        // figure that updateGoodView shows as the deduction.
        int integralSum = detail.productSystemPrice * productSum;
        // The progress dialog cannot be cancelled and is dismissed first thing in the callback,
        // before the isFinishing check, so it does not outlive the request.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        IntegralApi.saveExchange(this.detail.productId, productSum,
                integralSum, deliveryType, name, phone, address,
                longitude, latitude, new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int responseCode, Object info) {
                        AppHelper.dismissDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            JsonInfo jsonInfo = (JsonInfo) info;
                            if (responseCode == 0) {
                                String id = (String) jsonInfo.getData();
                                // On success the screen closes only when an order id comes back; a
                                // null id leaves the user on this screen with no message.
                                if (id != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", id);
                                    navigateWithBundle(JifenExchangeSuccessActivity.class, bundle);
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) info);
                        }
                    }
                });

    }

    private void loadData() {
        IntegralApi.getExchangeInfo(new ApiCallback() {
            @Override
            public void onNetworkError() {
                loadingView.showError();
            }

            @Override
            public void onResult(boolean success, int responseCode, Object info) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) info;
                    if (responseCode == 0) {
                        JifenData data = (JifenData) jsonInfo.getData();
                        if (data != null) {
                            loadingView.dismiss();
                            ShopAddress address = data.storeInfo;
                            // Saved addresses are replaced only by non-null server values, so a
                            // missing store or receiver keeps whatever was set before.
                            if (address != null) {
                                storeAddress = address;
                            }
                            AddressBean receiver = data.receiverInfo;
                            if (receiver != null) {
                                receiverAddress = receiver;
                            }
                            // The tip is shown under the delivery tab and hidden when the store
                            // tab is selected.
                            deliveryAdviceText.setText(data.tip);
                            updateAddressView();
                            updateGoodView();
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) info);
                }
            }
        });
    }

    private void updateAddressView() {
        // The arrow marks the panel as tappable for choosing a delivery address; showStoreAddress
        // hides it.
        arrowImage.setVisibility(View.VISIBLE);
        // Without a receiver address, the add-address prompt replaces the address panel.
        if (receiverAddress != null) {
            addAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            nameText.setText(receiverAddress.receiverName);
            phoneText.setText(receiverAddress.receiverPhone);
            addressText.setText(receiverAddress.receiverDistrict + receiverAddress.receiverAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
            addAddressView.setVisibility(View.VISIBLE);
        }
    }

    private void updateGoodView() {
        if (this.detail != null) {
            confirmButton.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(detail.productCoverImg, goodImage);
            goodNameText.setText(detail.productName);
            specText.setText(detail.productPackage);
            goodNumText.setText("x" + detail.duihuanNum);
            jifenText.setText("￥" + detail.productPrice);
            // For example, 150 points × 2 items is shown as "-300" followed by the points suffix.
            deductionText.setText("-" + (detail.productSystemPrice * detail.duihuanNum) + "积分");
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_delivery:
                    // The guard makes repeated taps on the already selected tab do nothing.
                    if (!deliveryTab.isSelected()) {
                        deliveryTab.setSelected(true);
                        storeTab.setSelected(false);
                        deliveryAdviceText.setVisibility(View.VISIBLE);
                        updateAddressView();
                    }
                    break;
                case R.id.tv_to_store:
                    if (!storeTab.isSelected()) {
                        deliveryTab.setSelected(false);
                        storeTab.setSelected(true);
                        deliveryAdviceText.setVisibility(View.GONE);
                        showStoreAddress();
                    }
                    break;
                case R.id.tv_add_address:
                    // Both ways into the address picker use request code 100, which
                    // onActivityResult handles.
                    navigateForResult(AddressSelectActivity.class, null, 100);
                    break;
                case R.id.layout_adress:
                    // In store mode the panel shows the store address, so taps on it are ignored.
                    if (storeTab.isSelected()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    if (receiverAddress != null) {
                        // The current receiver is passed under "entity" only when one exists.
                        bundle.putParcelable("entity", receiverAddress);
                    }
                    navigateForResult(AddressSelectActivity.class, bundle, 100);
                    break;
                case R.id.btn_confirm:
                    // submitExchange runs only from the callback given as the last argument, that
                    // is, after the user confirms in the dialog.
                    DialogUtils.showAutoDismissDialog(JifenSubmitActivity.this, R.string.dialog_hint_wxts,
                            R.string.dialog_msg_duihuan_confirm, R.string.dialog_cancel, R.string.dialog_ok, null,
                            new DialogUtils.NegativeCallback() {
                                @Override
                                public void onClick() {
                                    submitExchange();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        deliveryTab.setOnClickListener(clickListener);
        storeTab.setOnClickListener(clickListener);
        addAddressView.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * The store address is shown read-only. If no store was loaded, the fields are blanked rather
     * than left showing the receiver.
     */
    private void showStoreAddress() {
        arrowImage.setVisibility(View.GONE);
        addAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        if (storeAddress != null) {
            nameText.setText(storeAddress.storeName);
            phoneText.setText(storeAddress.storePhone);
            addressText.setText(storeAddress.storeAddr);
        } else {
            nameText.setText("");
            phoneText.setText("");
            addressText.setText("");
        }
    }

    private void initViews() {
        setContentView(R.layout.jifen_activity_submit_layout);

        backButton = findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("提交订单");
        deliveryTab = (TextView) findViewById(R.id.tv_delivery);
        // Delivery is selected by default, so a submit uses the receiver address unless the user
        // switches tabs.
        deliveryTab.setSelected(true);
        storeTab = (TextView) findViewById(R.id.tv_to_store);
        addAddressView = (TextViewPlus) findViewById(R.id.tv_add_address);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow_right);
        addressLayout = findViewById(R.id.layout_adress);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        deliveryAdviceText = (TextView) findViewById(R.id.tv_delivery_advice);
        goodImage = (RoundedImageView) findViewById(R.id.iv_good_image);
        specText = (TextView) findViewById(R.id.tv_guige);
        goodNameText = (TextView) findViewById(R.id.tv_good_name);
        goodNumText = (TextView) findViewById(R.id.tv_good_num);
        jifenText = (TextView) findViewById(R.id.tv_jifen);
        deductionText = (TextView) findViewById(R.id.tv_deduction);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current receiver address unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://刷新地址
                    // If the result carries no "entity", receiverAddress becomes null and
                    // updateAddressView falls back to the add-address prompt.
                    AddressBean addressBean = data.getParcelableExtra("entity");
                    this.receiverAddress = addressBean;
                    updateAddressView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                detail = bundle.getParcelable("entity");
            }
        }
        initViews();
        bindListeners();

        // Retry reruns loadData, which is the only way to reload after the first automatic call.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        // The loading view stays up until loadData gets non-null data; every failure path switches
        // it to its error state.
        loadingView.show();
        needsRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            // Dismissing here keeps the loading view from outliving the activity.
            loadingView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            loadData();
        }
    }
}
